/*
 * Declares how an object is given the DigitsGameCanvas it delegates to.
 */
package com.quavomex.digits;

interface SettableDelegate {
	void setDelegate(DigitsGameCanvas delegate);
}
