package com.quavomex.digits;

import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.FullCanvas;

/**
 * Full-screen canvas for Nokia phones that passes show events, key presses and painting on to a
 * DigitsGameCanvas. FullCanvas takes no commands, so either soft key closes the game instead.
 * DigitsMidlet makes it by name, so it keeps a public no-argument constructor.
 */
public class NokiaCloseableCanvas extends FullCanvas implements SettableDelegate
{
	private DigitsGameCanvas delegate = null;

	public void setDelegate(DigitsGameCanvas delegate)
	{
		this.delegate = delegate;
	}

	protected void showNotify()
	{
		delegate.showNotify();
	}

	public void keyPressed(int keyCode)
	{
		if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY2) {
			delegate.closePressed();
		} else {
			delegate.keyPressed(keyCode);
		}
	}

	public void keyRepeated(int keyCode)
	{
		delegate.keyRepeated(keyCode);
	}

	public void paint(Graphics g)
	{
		delegate.paint(g);
	}
}
