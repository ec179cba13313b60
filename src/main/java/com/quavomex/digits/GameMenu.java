/*
 * Main menu list that forwards each selection to the matching DigitsME method. Items are matched
 * by label rather than position, because the Continue item is inserted at and removed from index
 * 0, which shifts every other row.
 */
package com.quavomex.digits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class GameMenu extends List
	implements CommandListener {
	DigitsME midlet;
	final public String MN_NEW_GAME = "New game"; 
	final public String MN_CONTINUE = "Continue"; 
	final public String MN_SETTINGS = "Settings"; 
	final public String MN_FIELD_MAP = "Field map"; 
	final public String MN_LEVEL = "Level"; 
	final public String MN_DEAL = "Deal"; 
	final public String MN_HALL_OF_FAME = "Hall of fame"; 
	final public String MN_INSTRSUCTIONS = "Instructions";
	final public String MN_ABOUT = "About";
	/**
	 * Tracks whether Continue sits at index 0, so repeated adds or deletes change the list only
	 * once.
	 */
	private boolean hasContinue;
	void addContinue() {
		if (!hasContinue) {
			insert(0, MN_CONTINUE, null);
			hasContinue = true;
		}
	}
	void deleteContinue() {
		if(hasContinue) {
			delete(0);
			hasContinue = false;
		}
	}
	void selectContinue() {
		if(hasContinue) {
			// Preselecting Continue lets a single select resume the game.
			setSelectedIndex(0, true);;
		}
	}

	public GameMenu(DigitsME midlet) {
		super("Digits game", List.IMPLICIT);
		hasContinue = false;
		this.midlet = midlet;
		this.append(MN_NEW_GAME, null);
		this.append(MN_LEVEL, null);
		this.append(MN_FIELD_MAP, null);
		this.append(MN_DEAL, null);
		this.append(MN_HALL_OF_FAME, null);
		this.append(MN_INSTRSUCTIONS, null);
		this.append(MN_ABOUT, null);
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if(command == List.SELECT_COMMAND) {
			String label = getString(getSelectedIndex());
			if(MN_NEW_GAME.equals(label)){
				this.midlet.menuNewGame();
			} else if(MN_CONTINUE.equals(label)) {
				this.midlet.menuContinue();
			} else if(MN_FIELD_MAP.equals(label)) {
				this.midlet.menuFieldMap();
			} else if(MN_INSTRSUCTIONS.equals(label)) {
				this.midlet.menuInstructions();
			} else if(MN_ABOUT.equals(label)) {
				this.midlet.menuAbout();
			} else if(MN_LEVEL.equals(label)) {
				this.midlet.menuLevel();
			} else if (MN_DEAL.equals(label)) {
				this.midlet.menuDeal();
			} else if (MN_HALL_OF_FAME.equals(label)) {
				this.midlet.menuHallOfFame();
			} else if (MN_FIELD_MAP.equals(label)) {
			}
		} else {
			// Exit is the only command added, so anything other than a list select quits.
			this.midlet.menuExit();
		}
	}
}
