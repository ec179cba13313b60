/*
 * Stand-in for FullCanvas of the Nokia UI API, which no registry serves: a plain Canvas that sets
 * itself to full screen, with the codes of the two soft keys. NokiaCloseableCanvas is compiled
 * against it; the MIDlet jar does not contain it, since a Nokia phone brings the real class.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
