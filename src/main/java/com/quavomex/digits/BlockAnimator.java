/*
 * Callback interface the game logic uses to redraw frames, bracket animations and move the cursor.
 */
package com.quavomex.digits;

public interface BlockAnimator
{
	public abstract void doRefresh();
	public abstract void beginAnimation();
	public abstract void endAnimation();
	public abstract void smartCursor(int x, boolean isRightArrow);
}
