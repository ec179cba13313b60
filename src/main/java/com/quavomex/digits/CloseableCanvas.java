/*
 * Canvas wrapper that carries an exit command and forwards showing, key presses, key repeats and
 * painting to a game canvas delegate; choosing the exit command becomes a close request on that
 * delegate.
 */
package com.quavomex.digits;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class CloseableCanvas extends Canvas implements CommandListener, SettableDelegate
{
	/**
	 * Stays null until setDelegate is called, so the canvas must not be shown, keyed or painted
	 * before then or the forwarding calls throw a NullPointerException.
	 */
	private DigitsGameCanvas delegate = null;
	public Command CMD_EXIT = null;
	CloseableCanvas(String cmdTitle)
	{
		CMD_EXIT = new Command(cmdTitle, Command.EXIT, 1);
		addCommand(CMD_EXIT);
		setCommandListener(this);
	}
	
	public void setDelegate(DigitsGameCanvas delegate)
	{
		this.delegate = delegate;
	}
	
	public void hideNotify()
	{
	}

	protected void showNotify()
	{
		delegate.showNotify();
	}

	public void keyPressed(int keyCode)
	{
		delegate.keyPressed(keyCode);
	}

	public void keyRepeated(int keyCode)
	{
		delegate.keyRepeated(keyCode);
	}

	public void keyReleased(int keyCode)
	{
	}

	public void paint(Graphics g)
	{
		delegate.paint(g);
	}

	/**
	 * Matches by command type, so any EXIT-type command added to this canvas triggers
	 * closePressed, not only CMD_EXIT.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType() == Command.EXIT) {
			delegate.closePressed();
		}
	}
}
