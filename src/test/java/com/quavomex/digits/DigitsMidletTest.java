/*
 * Plays the whole MIDlet through Phone: menus are picked by label, keys go to the game canvas, and
 * a board is planted by saving a GameState and choosing Continue. Checks read the model, canvas
 * fields, back-buffer pixels and Settings. The static helpers build bottom-aligned 8x8 boards,
 * copy and count them, and find or burn a two-cell chain on a dealt board.
 */
package com.quavomex.digits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * What a player does with the game, each on the real MIDlet in MicroEmulator.
 */
public class DigitsMidletTest {

	/**
	 * The main menu's rows on a fresh start; once a game is saved, the first row reads Continue
	 * instead.
	 */
	static final String[] MENU = { "New game", "Level", "Field map", "Deal", "Hall of fame",
			"Instructions", "About" };

	/**
	 * The last given row becomes row 7 and rows above the given ones stay 0. The row arrays are
	 * put in as they are, so {{1,2,...}} becomes map[7] itself.
	 */
	static int[][] board(int[][] cells) {
		int[][] map = new int[8][8];
		for (int i = 0; i < cells.length; i++) {
			map[i + 8 - cells.length] = cells[i];
		}
		return map;
	}

	/**
	 * Copies each row so that later moves on the game's map do not change the snapshot.
	 */
	static int[][] copy(int[][] map) {
		int[][] c = new int[8][];
		for (int i = 0; i < 8; i++) {
			c[i] = map[i].clone();
		}
		return c;
	}

	static int count(int[][] map, int value) {
		int n = 0;
		for (int[] row : map) {
			for (int cell : row) {
				n += cell == value ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Top-left pixel of a resource image without its alpha byte, to compare with one pixel on the
	 * screen.
	 */
	static int colour(String png) throws Exception {
		int[] rgb = new int[1];
		Image.createImage(png).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Puts the cursor on a block of row 1 or lower whose right neighbour continues a chain. */
	static int[] findPair(Phone p) throws Exception {
		int[][] map = p.game().map;
		// Starting at row 1 keeps a row above the pair, which the fire test reads to see what
		// falls into its place.
		for (int y = 1; y < 8; y++) {
			for (int x = 0; x < 7; x++) {
				// Both cells must hold blocks, not walls or gaps, and differ by exactly one.
				if (map[y][x] > 0 && map[y][x + 1] > 0 && Math.abs(map[y][x] - map[y][x + 1]) == 1) {
					p.moveTo(x, y);
					return new int[] { x, y };
				}
			}
		}
		// Reached only when no row from 1 to 7 has such a pair.
		throw new AssertionError("no pair");
	}

	/**
	 * Selects the found cell, steps right onto its partner and burns the two cells, which adds 2 *
	 * 2 = 4 to the score.
	 */
	static void burnPair(Phone p) throws Exception {
		findPair(p);
		p.action(Canvas.FIRE);
		p.action(Canvas.RIGHT);
		p.action(Canvas.FIRE);
	}

	@Test
	public void startShowsTheSplashForThreeSecondsThenTheMenu() throws Exception {
		// launch, not start, so no key press cuts the splash short.
		DigitsMidlet midlet = Phone.launch();
		Phone.waitFor(() -> Phone.current(midlet) instanceof SplashScreen);
		long shown = System.currentTimeMillis();
		Phone.waitFor(() -> Phone.current(midlet) instanceof GameMenu);
		// 2900 leaves some slack for the 20 ms polling around the wait.
		assertTrue(System.currentTimeMillis() - shown >= 2900);
		GameMenu menu = (GameMenu) Phone.current(midlet);
		assertEquals("Digits game", menu.getTitle());
		assertEquals(MENU.length, menu.size());
		for (int i = 0; i < MENU.length; i++) {
			assertEquals(MENU[i], menu.getString(i));
		}
		// Exit is the menu's first command.
		assertEquals("Exit", ((Command) ((Vector) Phone.hidden(menu, "getCommands")).elementAt(0)).getLabel());
	}

	@Test
	public void newGameDealsABoardWithScoreZeroAndAddsContinue() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		assertSame(p.me.gameCanvas.canvas, p.current());
		assertEquals(0, p.me.gameCanvas.displayableScore);
		// With no walls, a new deal fills all 64 cells.
		assertEquals(64, p.game().filledBlocks);
		assertEquals(0, count(p.game().map, 0));
		assertEquals("Continue", p.me.gameMenu.getString(0));
	}

	@Test
	public void fireStartsAChainCursorKeysExtendItAndFireBurnsIt() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		DigitsGame g = p.game();
		int[] at = findPair(p);
		int x = at[0], y = at[1];
		// The blocks directly above the pair, which should drop into it after the burn.
		int fallsLeft = g.map[y - 1][x], fallsRight = g.map[y - 1][x + 1];
		p.action(Canvas.FIRE);
		p.action(Canvas.RIGHT);
		assertEquals(2, g.activeSelectionLength);
		// Stepping back onto the previous cell shortens the chain.
		p.action(Canvas.LEFT);
		assertEquals(1, g.activeSelectionLength);
		assertEquals(x, p.me.gameCanvas.cursorPositionX);
		p.action(Canvas.RIGHT);
		p.action(Canvas.FIRE);
		// Two cells score 2 * 2 = 4, and the canvas shows the same score.
		assertEquals(4, g.score);
		assertEquals(4, p.me.gameCanvas.displayableScore);
		assertEquals(fallsLeft, g.map[y][x]);
		assertEquals(fallsRight, g.map[y][x + 1]);
		// Each of the two columns drops by one, leaving its top cell empty.
		assertEquals(0, g.map[0][x]);
		assertEquals(0, g.map[0][x + 1]);
		// A one-cell chain is only cleared.
		int[][] before = copy(g.map);
		// FIRE starts a chain on the cursor cell, and FIRE again on that one cell drops it.
		p.action(Canvas.FIRE);
		p.action(Canvas.FIRE);
		assertEquals(0, g.activeSelectionLength);
		assertEquals(4, g.score);
		assertArrayEquals(before, g.map);
		// A held key repeats the move.
		((CloseableCanvas) p.me.gameCanvas.canvas).keyRepeated(p.me.gameCanvas.canvas.getKeyCode(Canvas.LEFT));
		assertEquals(x, p.me.gameCanvas.cursorPositionX);
	}

	@Test
	public void keysAndArrowsShiftAColumnOnABoardWithWalls() throws Exception {
		Phone p = Phone.start();
		p.choose("Field map");
		p.choose("map 1");
		// Rows 2 to 7 of map 1: a 1 rests on the centre wall and a 3 lies at the bottom of column
		// 0.
		int[][] map = board(new int[][] { { 0, 0, 0, 1, 0, 0, 0, 0 }, { 0, 0, 0, -1, -1, 0, 0, 0 },
				{ 0, 0, 0, -1, -1, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 3, 0, 0, 0, 0, 0, 0, 0 } });
		p.resume(map, 0);
		DigitsGame g = p.game();
		p.moveTo(3, 2);
		// Key 7 shifts the cursor's column left and key 9 shifts it right.
		p.key('7');
		// The block moves left off the wall and falls; the cursor follows to a column that can shift.
		assertEquals(0, g.map[2][3]);
		assertEquals(1, g.map[7][2]);
		assertEquals(2, p.me.gameCanvas.cursorPositionX);
		p.key('9');
		assertEquals(1, g.map[7][3]);
		p.moveTo(3, 7);
		p.action(Canvas.DOWN);
		// Going below row 7 puts the cursor on the arrow row, y 8, where it lands in column 6.
		assertEquals(8, p.me.gameCanvas.cursorPositionY);
		assertEquals(6, p.me.gameCanvas.cursorPositionX);
		// FIRE there moves the 1 from column 3 to column 2.
		p.action(Canvas.FIRE);
		assertEquals(0, g.map[7][3]);
		assertEquals(1, g.map[7][2]);
		// The block in column 0 has no room on its left.
		p.moveTo(0, 8);
		p.action(Canvas.FIRE);
		assertEquals(3, g.map[7][0]);
	}

	@Test
	public void undoBringsBackTheBoardAndScoreBeforeTheLastBurn() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		DigitsGame g = p.game();
		burnPair(p);
		int[][] before = copy(g.map);
		burnPair(p);
		assertEquals(8, g.score);
		p.key('#');
		assertArrayEquals(before, g.map);
		assertEquals(4, g.score);
		assertEquals(4, p.me.gameCanvas.displayableScore);
		// Only one level.
		p.key('#');
		assertEquals(4, g.score);
		// A new deal has nothing to undo.
		burnPair(p);
		p.command("Close");
		p.choose("New game");
		int[][] dealt = copy(g.map);
		p.key('#');
		assertArrayEquals(dealt, g.map);
		assertEquals(0, g.score);
	}

	/**
	 * Plants a board whose only burnable pair is the 1 and 2 at the bottom left and burns it. It
	 * then compares one back-buffer pixel with the expected picture; UP leaves for the menu, and
	 * the saved game is gone.
	 */
	void finish(Phone p, int[][] cells, int score, String picture) throws Exception {
		p.resume(board(cells), score);
		p.moveTo(0, 7);
		p.action(Canvas.FIRE);
		p.action(Canvas.RIGHT);
		p.action(Canvas.FIRE);
		assertEquals(colour(picture), p.pixel(88, 88));
		p.action(Canvas.UP);
		Phone.waitFor(() -> p.current() == p.me.gameMenu);
		assertEquals("New game", p.me.gameMenu.getString(0));
		assertNull(Settings.loadGameState());
	}

	@Test
	public void endOfGameShowsGameOverRecordOrWinner() throws Exception {
		Phone p = Phone.start();
		// The two 4s close up to the left and never make a move.
		finish(p, new int[][] { { 1, 2, 0, 4, 4, 0, 0, 0 } }, 0, "/game-over.png");
		// Over a hundred boards are reachable by column shifts, and none has a move.
		finish(p, new int[][] { { 0, 0, 0, 1, 0, 0, 0, 0 }, { 0, 0, 0, -1, -1, 0, 0, 0 }, { 0, 0, 0, -1, -1, 0, 0, 0 },
				{ 0, 3, 0, 0, 0, 0, 0, 3 }, { 0, 3, 0, 0, 0, 0, 0, 3 }, { 1, 2, 0, 0, 0, 0, 0, 3 } }, 0, "/game-over.png");
		// The burn empties the board: the first time shows the record picture and keeps 4 as the
		// best score.
		finish(p, new int[][] { { 1, 2, 0, 0, 0, 0, 0, 0 } }, 0, "/record.png");
		assertEquals(4, p.me.getHiScore());
		// The same score again, now equal to the record, shows the winner picture.
		finish(p, new int[][] { { 1, 2, 0, 0, 0, 0, 0, 0 } }, 0, "/winner.png");
	}

	@Test
	public void closeSavesTheGameAndSelectsContinue() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		burnPair(p);
		p.command("Close");
		assertSame(p.me.gameMenu, p.current());
		assertEquals("Continue", p.me.gameMenu.getString(0));
		// Continue is also the selected row.
		assertEquals(0, p.me.gameMenu.getSelectedIndex());
		GameState saved = Settings.loadGameState();
		assertArrayEquals(p.game().map, saved.map);
		assertEquals(4, saved.score);
	}

	@Test
	public void continueResumesTheSavedGameAfterARestart() throws Exception {
		// Clears earlier file stores so that Continue can only come from this run.
		Phone.clearFiles();
		Phone p = Phone.startWithFiles();
		p.choose("New game");
		burnPair(p);
		int[][] board = copy(p.game().map);
		p.command("Close");
		p.exit();
		// A second MIDlet on the same files reads the saved board and score.
		Phone q = Phone.startWithFiles();
		assertEquals("Continue", q.me.gameMenu.getString(0));
		q.choose("Continue");
		assertSame(q.me.gameCanvas.canvas, q.current());
		assertArrayEquals(board, q.game().map);
		assertEquals(4, q.me.gameCanvas.displayableScore);
	}

	@Test
	public void levelIsStoredDropsTheSavedGameAndSetsTheMix() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		p.command("Close");
		p.choose("Level");
		// Before any choice, row 1 (Medium) is selected.
		assertEquals(1, ((List) p.current()).getSelectedIndex());
		p.choose("Easy");
		assertEquals(0, Settings.getLevel());
		assertNull(Settings.loadGameState());
		assertEquals("New game", p.me.gameMenu.getString(0));
		p.choose("New game");
		// Easy's deal has eight cells of MAGIC_CELL_VALUE.
		assertEquals(8, count(p.game().map, DigitsGame.MAGIC_CELL_VALUE));
	}

	@Test
	public void fieldMapIsStoredDropsTheSavedGameAndSetsTheWalls() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		p.command("Close");
		p.choose("Field map");
		List maps = (List) p.current();
		// One row per map, labelled by its index and carrying a preview image.
		assertEquals(GameMapStore.MAPS.length, maps.size());
		for (int i = 0; i < maps.size(); i++) {
			assertEquals("map " + i, maps.getString(i));
			assertNotNull(maps.getImage(i));
		}
		p.choose("map 2");
		assertEquals(2, Settings.getMap());
		assertNull(Settings.loadGameState());
		assertEquals("New game", p.me.gameMenu.getString(0));
		p.choose("New game");
		assertEquals(-1, p.game().map[0][0]);
		assertEquals(-1, p.game().map[7][7]);
		// Map 2 walls the four corners, which leaves 60 blocks.
		assertEquals(60, p.game().filledBlocks);
	}

	@Test
	public void dealNumberIsStoredAndAlwaysDealsTheSameBoard() throws Exception {
		Phone p = Phone.start();
		p.choose("Deal");
		DigitsME.DealSelector deals = p.me.dealSelector;
		// Row 0 picks a random deal, and row 1 shows and edits the stored number.
		assertEquals("Random deal", deals.getString(0));
		p.choose("Deal Nr:0");
		deals.textField.setString("42");
		p.command("OK");
		assertEquals("Deal Nr:42", deals.getString(1));
		assertEquals(42, Settings.getDeal());
		p.choose("Deal");
		p.choose("Deal Nr:42");
		deals.textField.setString("7");
		// Back leaves the stored number as it was, ignoring the typed 7.
		p.command("Back");
		assertSame(p.me.gameMenu, p.current());
		assertEquals(42, Settings.getDeal());
		p.choose("Deal");
		p.choose("Deal Nr:42");
		deals.textField.setString("");
		// OK with empty text also keeps 42.
		p.command("OK");
		assertSame(p.me.gameMenu, p.current());
		assertEquals("Deal Nr:42", deals.getString(1));
		p.choose("New game");
		int[][] first = copy(p.game().map);
		p.command("Close");
		p.choose("New game");
		assertArrayEquals(first, p.game().map);
		p.command("Close");
		p.choose("Deal");
		p.choose("Random deal");
		// Random deal sets the number back to 0 and gives a different board.
		assertEquals("Deal Nr:0", deals.getString(1));
		p.choose("New game");
		assertFalse(Arrays.deepEquals(first, p.game().map));
	}

	@Test
	public void hallOfFameShowsABestScoreForEachLevelAndMap() throws Exception {
		Phone.clearFiles();
		Phone p = Phone.startWithFiles();
		// The table is written through Settings on file storage, so the restarted MIDlet reads it
		// back.
		ScoresTable scores = new ScoresTable(null);
		scores.setScore(0, 2, 7);
		scores.setScore(1, 0, 40);
		Settings.setScoresTable(scores);
		p.exit();
		Phone q = Phone.startWithFiles();
		q.choose("Hall of fame");
		List hall = (List) q.current();
		// One row per stored score, labelled by level name and score, in the order they were set.
		assertEquals("Easy 7", hall.getString(0));
		assertEquals("Medium 40", hall.getString(1));
		assertNotNull(hall.getImage(1));
		// The Medium row is the selected one.
		assertEquals(1, hall.getSelectedIndex());
		q.command("Back");
		assertSame(q.me.gameMenu, q.current());
	}

	static String text(Phone p, String title) {
		Form form = (Form) p.current();
		assertEquals(title, form.getTitle());
		return ((StringItem) form.get(0)).getText();
	}

	@Test
	public void instructionsShowTheRulesForAColourScreen() throws Exception {
		Phone p = Phone.start();
		p.choose("Instructions");
		// The colour screen's text mentions green highlighting.
		assertTrue(text(p, "Instructions").indexOf("highlighted in green") > 0);
		p.command("Back");
		assertSame(p.me.gameMenu, p.current());
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		Phone p = Phone.start();
		p.choose("About");
		assertTrue(text(p, "About").startsWith("Digits game."));
		p.command("Back");
		assertSame(p.me.gameMenu, p.current());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone p = Phone.start();
		p.exit();
		// The emulator drops the MIDlet's context once it has ended.
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(p.midlet) == null);
	}

	@Test
	public void levelMapAndDealSurviveARestart() throws Exception {
		Phone.clearFiles();
		Phone p = Phone.startWithFiles();
		p.choose("Level");
		p.choose("Hard");
		p.choose("Field map");
		p.choose("map 1");
		p.choose("Deal");
		p.choose("Deal Nr:0");
		p.me.dealSelector.textField.setString("300");
		p.command("OK");
		p.exit();
		Phone q = Phone.startWithFiles();
		// Hard, map 1 and deal 300 all come back after the restart: a wall at (3,3) and no magic
		// cells on Hard.
		assertEquals(300, q.me.deal);
		q.choose("Level");
		assertEquals(2, ((List) q.current()).getSelectedIndex());
		q.command("Back");
		q.choose("New game");
		assertEquals(-1, q.game().map[3][3]);
		assertEquals(0, count(q.game().map, DigitsGame.MAGIC_CELL_VALUE));
	}

	@Test
	public void monochromeScreensGetSmallTilesAndWhiteOutlines() throws Exception {
		// The monochrome device file, given after the default one, is the one used.
		Phone p = Phone.start("--device", "org/microemu/device/default/mono.xml");
		DeviceSpecificParams dsp = p.me.gameCanvas.dsp;
		assertFalse(dsp.isColored);
		assertEquals(6, dsp.cellWidth);
		assertEquals(7, dsp.cellHeight);
		// Monochrome screens get separate first and second sprites.
		assertNotSame(dsp.sprites[0], dsp.sprites[1]);
		p.choose("New game");
		// Top-left pixel of board cell (4,4), which is white, while the same spot one cell to the
		// left is black.
		int x = dsp.mapshiftx + 4 * dsp.cellWidth, y = dsp.mapshifty + 4 * dsp.cellHeight;
		assertEquals(0xffffff, p.pixel(x, y));
		assertEquals(0x000000, p.pixel(x - dsp.cellWidth, y));
	}

	/**
	 * The timeout of 10 seconds bounds the deal and the search that main runs.
	 */
	@Test(timeout = 10000)
	public void mainDealsABoardAndRunsTheGameOverSearch() {
		DigitsGame.main(new String[0]);
	}
}
