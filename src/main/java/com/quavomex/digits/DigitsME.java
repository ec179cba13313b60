/*
 * Coordinates the game's screens. It owns the main menu, the game canvas and the level, map, deal
 * and hall-of-fame lists, and each menu callback switches the current Display to one of them. The
 * chosen level, map and deal are read from Settings at construction and written back whenever a
 * selector changes them. A saved game is loaded in startApp, then saved or cleared in showMenu. It
 * is discarded whenever the level or map changes, and the Continue item is added or removed to
 * match.
 */
package com.quavomex.digits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DigitsME {
	GameMenu gameMenu;
	public DigitsGameCanvas gameCanvas;
	public GameState gameState;
	public ScoresTable scoresTable;
	/**
	 * Deal number used for new games; 0 stands for the 'Random deal' row in DealSelector.
	 */
	public int deal;
	/**
	 * Instructions text, built on first use and then kept.
	 */
	protected String text = null;
	protected MIDlet midlet;

	/**
	 * Index into GM_NAMES and the level list, and also the level key used in ScoresTable.
	 */
	private int selectedGameMode;

	/**
	 * Index into GameMapStore.MAPS, and also the map key used in ScoresTable.
	 */
	private int selectedGameMap;
	HallOfFame hallOfFame;
	LevelSelector levelSelector;
	DealSelector dealSelector;
	MapSelector mapSelector;

	/**
	 * Level names, indexed by the level number stored in score entries.
	 */
	static final String[] GM_NAMES = new String[] { "Easy", "Medium", "Hard" };

	public DigitsME(MIDlet midlet, DeviceSpecificParams dsp) {
		this.gameMenu = new GameMenu(this);
		// Scores and deal are loaded before HallOfFame and DealSelector are built, because their
		// constructors read them.
		this.scoresTable = Settings.getScoresTable();
		this.deal = Settings.getDeal();
		this.selectedGameMode = Settings.getLevel();
		this.selectedGameMap = Settings.getMap();
		this.hallOfFame = new HallOfFame(this);
		this.levelSelector = new LevelSelector(this);
		this.dealSelector = new DealSelector(this);
		this.mapSelector = new MapSelector(this);
		this.midlet = midlet;
		// The canvas is built last, so it receives this controller with all of its other fields
		// set, plus the device parameters.
		this.gameCanvas = new DigitsGameCanvas(this, dsp);
	}

	protected void startApp() {
		try {
			// A null result means there is no saved game, and the game is still handed that null
			// state.
			gameState = Settings.loadGameState();
			if (gameState != null) {
				gameMenu.addContinue();
			}
			gameCanvas.game.setGameState(gameState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	void menuExit() {
		try {
			// Runs the application-level cleanup before the MIDlet tells the platform it has
			// finished.
			destroyApp(false);
			midlet.notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	void menuInstructions() {
		// The text depends only on whether the display is colored, so it is built once and reused.
		if (text == null) {
			text = new StringBuffer()
					.append("The game objective is to remove all squares."
							+ "\nYou can build a chain of squares and then burn them.  "
							+ "Squares in a chain should make up an increasing or decreasing "
							+ "series, e.g. 1234 or 321.  Select first sqare of a chain with '")
					.append("Fire")
					.append("' key, then select a chain by cursor keys,"
							+ " sqares which can be added to a chain ")
					.append(
							gameCanvas.dsp.isColored ? "highlighted in green"
									: "surrounded by dotted line")
					.append(", burn selected chain by pressing '").append(
							"Fire").append("' again.\n")
					.append(
							"From time to time little arrows will appear at the"
									+ " bottom of the game field.")
					.append(
							" You can press '7' key or '9' key or press '")
					.append("Fire")
					.append(
							"' on correspondent arrow to move corresponded column to the left or to the right.\nYou can undo any turn by ressing '#' key.")
					.toString();
		}
		TextScreen ts = new TextScreen(this, "Instructions", text);
		Display.getDisplay(midlet).setCurrent(ts);
	}

	void menuAbout() {
		TextScreen ts = new TextScreen(this, "About",
				"Digits game.\n(c)Sample Author, author@mail.example");
		Display.getDisplay(midlet).setCurrent(ts);
	}

	void menuNewGame() {
		// The map index picks an entry of GameMapStore.MAPS, and a deal of 0 is the 'Random deal'
		// choice.
		gameCanvas.startNewGame(selectedGameMode, GameMapStore.MAPS[selectedGameMap], deal);
		// Continue is offered from now on, so leaving the game can return to it.
		gameMenu.addContinue();
		Display.getDisplay(midlet).setCurrent(gameCanvas.canvas);
	}

	void menuContinue() {
		gameCanvas.restore();
		Display.getDisplay(midlet).setCurrent(gameCanvas.canvas);
	}

	void menuLevel() {
		levelSelector.setSelectedIndex(selectedGameMode, true);
		Display.getDisplay(midlet).setCurrent(levelSelector);
	}

	void menuHallOfFame() {
		// Preselects the row for the current level and map when a score exists for them; otherwise
		// the list keeps its own selection.
		int idx = scoresTable.getEntryIndex(selectedGameMode, selectedGameMap);
		if(idx != -1) {
			hallOfFame.setSelectedIndex(idx, true);
		}
		Display.getDisplay(midlet).setCurrent(hallOfFame);
	}
	
	void menuDeal() {
		// Deal 0 maps to the 'Random deal' row, and any other number maps to the 'Deal Nr' row.
		if(deal==0) {
			dealSelector.setSelectedIndex(0, true);
		} else {
			dealSelector.setSelectedIndex(1, true);
		}
		Display.getDisplay(midlet).setCurrent(dealSelector);
	}
	
	void menuFieldMap() {
		mapSelector.setSelectedIndex(selectedGameMap, true);
		Display.getDisplay(midlet).setCurrent(mapSelector);
	}
	
	void textScreenClosed() {
		Display.getDisplay(midlet).setCurrent(gameMenu);
	}
	
	void splashScreenDone() {
		Display.getDisplay(midlet).setCurrent(gameMenu);
	}

	int getHiScore() {
		return scoresTable.getScore(selectedGameMode, selectedGameMap);
	}

	/**
	 * Returns true only when score beats the stored best for the current level and map. Because
	 * getScore gives 0 for a missing entry, any first score above 0 counts.
	 */
	boolean updateHighScore(int score) {
		if( score > scoresTable.getScore(selectedGameMode, selectedGameMap)) {
			scoresTable.setScore(selectedGameMode, selectedGameMap, gameCanvas.game.score);
			// The full table is written back to storage after each new best.
			Settings.setScoresTable(scoresTable);
			// HallOfFame fills its rows only in its constructor, so it is rebuilt here to show the
			// new score.
			hallOfFame = new HallOfFame(this);
			return true;
		}
		return false;
	}
	
	/**
	 * With restart true, the saved game and the Continue item are dropped. Otherwise the current
	 * board and score are saved and Continue is preselected, so the next select resumes play.
	 */
	void showMenu(boolean restart) {
		if (restart) {
			gameMenu.deleteContinue();
			Settings.saveGameState(null);
		} else {
			gameState = gameCanvas.game.getGameState();
			Settings.saveGameState(gameState);
			gameMenu.selectContinue();
		}

		Display.getDisplay(midlet).setCurrent(gameMenu);
	}

	/**
	 * Difficulty list. Choosing a different level stores it and throws away the saved game, which
	 * belongs to the previous level. Back, or choosing the current level again, only returns to
	 * the menu.
	 */
	static class LevelSelector extends List implements CommandListener {
		private final DigitsME owner;

		public LevelSelector( DigitsME owner) {
			super("Difficulty level", List.IMPLICIT, new String[] { "Easy",
					"Medium", "Hard" }, new Image[] { null, null, null });
			this.owner = owner;
			addCommand(new Command("Back", Command.BACK, 1));
			setCommandListener(this);
		}
		public void commandAction(Command command, Displayable displayable) {
			if( command == List.SELECT_COMMAND) {
				if(owner.selectedGameMode != getSelectedIndex()) {
					owner.selectedGameMode = getSelectedIndex();
					// The level is stored as a single byte in the settings record.
					Settings.setLevel((byte)owner.selectedGameMode);
					Settings.saveGameState(null);
					owner.gameMenu.deleteContinue();
				}
			}
			Display.getDisplay(owner.midlet).setCurrent(owner.gameMenu);
		}
	}
	/**
	 * Map list with one row per entry of GameMapStore.MAPS, each labelled by its index and shown
	 * with the map's image. Selection follows the same rules as LevelSelector.
	 */
	static class MapSelector extends List implements CommandListener {
		private final DigitsME owner;
	
		public MapSelector(DigitsME owner) {
			super("Difficulty level", List.IMPLICIT);
			this.owner = owner;
			for(int i=0; i< GameMapStore.MAPS.length; i++) {
				append("map " + i, GameMapStore.getImageByMap(GameMapStore.MAPS[i]));
			}
			addCommand(new Command("Back", Command.BACK, 1));
			setCommandListener(this);
		}

		public void commandAction(Command command, Displayable displayable) {
			if( command == List.SELECT_COMMAND) {
				if(owner.selectedGameMap != getSelectedIndex()) {
					owner.selectedGameMap = getSelectedIndex();
					Settings.setMap((byte)owner.selectedGameMap);
					Settings.saveGameState(null);
					owner.gameMenu.deleteContinue();
				}
			}
			Display.getDisplay(owner.midlet).setCurrent(owner.gameMenu);
		}
	}

	/**
	 * Two-row list: row 0 picks a random deal, and row 1 opens a numeric entry form whose commands
	 * come back to this same listener.
	 */
	static class DealSelector extends List implements CommandListener {
		private final DigitsME owner;
		public TextField textField;
		static final String LBL_DEAL_NR = "Deal Nr:";
		public DealSelector(DigitsME owner) {
			super("Dial Nr:", List.IMPLICIT);
			this.owner = owner;
			append("Random deal", null);
			append(LBL_DEAL_NR + owner.deal, null);
			addCommand(new Command("Back", Command.BACK, 1));
			setCommandListener(this);
		}

		public void commandAction(Command command, Displayable displayable) {
			// Only the entry form carries an OK command, so this branch handles its result;
			// textField was set when the form was opened.
			if (command.getCommandType() == Command.OK) {
				try {
					owner.deal = Integer.parseInt(textField.getString());
				} catch (NumberFormatException e) {
					// An empty field or a lone minus sign keeps the current deal.
				}
				Settings.setDeal(owner.deal);
				// Refreshes the label of row 1; for example, entering 123 shows 'Deal Nr:123'.
				owner.dealSelector.set(1, LBL_DEAL_NR + owner.deal, null);
			} else if (command == List.SELECT_COMMAND) {
				if (getSelectedIndex() == 0) {
					owner.deal = 0;
					Settings.setDeal(owner.deal);
					owner.dealSelector.set(1, LBL_DEAL_NR + owner.deal, null);
				} else if (getSelectedIndex() == 1) {
					// Takes at most five characters and is prefilled with the current deal.
					textField = new TextField("Deal:", String.valueOf(owner.deal), 5,
							TextField.NUMERIC);
					Form dealNrForm = new Form("Enter number",
							new Item[] { textField });
					dealNrForm.addCommand(new Command("Back", Command.BACK, 1));
					dealNrForm.addCommand(new Command("OK", Command.OK, 1));
					dealNrForm.setCommandListener(owner.dealSelector);
					Display.getDisplay(owner.midlet).setCurrent(dealNrForm);
					// Returns early so the form stays on screen. The form's Back command falls
					// through to the main menu, not to this list.
					return;
				}
			}
			Display.getDisplay(owner.midlet).setCurrent(owner.gameMenu);
		}
	}
	
	/**
	 * Lists every stored score as a level name plus the score, with the map's image beside it; any
	 * command goes back to the menu.
	 */
	static class HallOfFame extends List implements CommandListener {

		private final DigitsME owner;
		public HallOfFame(DigitsME owner) {
			super("Hall Of Fame", List.IMPLICIT);
			this.owner = owner;
			ScoresTable.ScoreEntry[] table = owner.scoresTable.getTable();
			for(int i=0;i< table.length; i++) {
				ScoresTable.ScoreEntry se = table[i];
				// se.level indexes GM_NAMES and se.map indexes GameMapStore.MAPS, so both must lie
				// within those arrays.
				append(GM_NAMES[se.level] + " " + se.score, GameMapStore.getImageByMap(GameMapStore.MAPS[se.map]));
			}
			addCommand(new Command("Back", Command.BACK, 1));
			setCommandListener(this);
		}
		public void commandAction(Command command, Displayable displayable) {
			Display.getDisplay(owner.midlet).setCurrent(owner.gameMenu);
		}
	}
}
