/*
 * A Form with one text item whose only command is Back; any command it receives hands control back
 * through the owner's textScreenClosed, so the owner decides which screen follows.
 */
package com.quavomex.digits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows a title and a text; Back returns to the owner's menu.
 */
public class TextScreen extends Form implements CommandListener {
	private final DigitsME owner;

	public TextScreen(DigitsME owner, String title, String text) {
		super(title);
		this.owner = owner;
		append(text);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * The command is not checked, since Back is the only one added.
	 */
	public void commandAction(Command command, Displayable displayable) {
		owner.textScreenClosed();
	}
}
