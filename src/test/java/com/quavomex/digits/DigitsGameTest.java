/*
 * Drives a DigitsGame directly, with no display: its BlockAnimator callbacks do nothing. load
 * plants bottom rows plus optional walls as a GameState, and each test then reads map, score and
 * selection fields after calling the rules. Cells are addressed as (x, y) while the map is indexed
 * map[y][x].
 */
package com.quavomex.digits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the board model.
 */
public class DigitsGameTest {

	DigitsGame game = new DigitsGame(new BlockAnimator() {
		public void doRefresh() {
		}

		public void beginAnimation() {
		}

		public void endAnimation() {
		}

		public void smartCursor(int x, boolean isRightArrow) {
		}
	});

	/**
	 * Walls become -1 and overwrite whatever value the rows put in that cell; a null walls array
	 * leaves the board as given.
	 */
	void load(boolean[][] walls, int[][] rows) {
		int[][] map = DigitsMidletTest.board(rows);
		for (int i = 0; walls != null && i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				map[i][j] = walls[i][j] ? -1 : map[i][j];
			}
		}
		game.setGameState(new GameState(map, 0));
	}

	/**
	 * Index 0 is unused; n[v] counts the cells holding v, for v from 1 to 5.
	 */
	int[] values() {
		int[] n = new int[6];
		for (int v = 1; v <= 5; v++) {
			n[v] = DigitsMidletTest.count(game.map, v);
		}
		return n;
	}

	@Test
	public void chainsStepByOneInOneDirectionAndFivesJoinAnything() {
		load(null, new int[][] { { 4, 3, 0, 0, 0, 4, 0, 0 }, { 1, 2, 3, 2, 5, 1, 2, 0 } });
		// Column 7 of row 7 is empty, so nothing can start there.
		assertFalse(game.tryToSelect(7, 7));
		assertTrue(game.tryToSelect(0, 7));
		// Above the 1 sits a 3, which is not one step away.
		assertFalse(game.isPosibleTurn(1, 6));
		assertTrue(game.tryToSelect(1, 7));
		assertTrue(game.tryToSelect(2, 7));
		// Row 7 reads 1,2,3 so far; its next cell, 2, would turn the rising chain downward.
		assertFalse(game.isPosibleTurn(3, 7));
		// Only the cell before the end may be picked again, and it shortens the chain.
		assertFalse(game.tryToSelect(0, 7));
		assertTrue(game.tryToSelect(1, 7));
		assertEquals(2, game.activeSelectionLength);
		assertFalse(game.selectionMap[7][2]);
		game.clearSelection();
		// 4, 3 and then the 2 below it: a chain may turn from a row into a column as long as it
		// keeps falling by one.
		assertTrue(game.tryToSelect(0, 6));
		assertTrue(game.tryToSelect(1, 6));
		assertTrue(game.tryToSelect(1, 7));
		game.clearSelection();
		assertTrue(game.tryToSelect(3, 7));
		assertTrue(game.tryToSelect(4, 7));
		assertTrue(game.tryToSelect(5, 7));
		// The chain so far is 2, 5, 1; the 4 above the 1 is refused, while the 2 beside it is
		// taken.
		assertFalse(game.isPosibleTurn(5, 6));
		assertTrue(game.tryToSelect(6, 7));
	}

	@Test
	public void burningScoresLengthSquaredAndUndoRestoresIt() {
		load(null, new int[][] { { 1, 2, 3, 4, 0, 0, 0, 0 } });
		int[][] before = DigitsMidletTest.copy(game.map);
		game.tryToSelect(0, 7);
		// A one-cell chain is not burned.
		assertFalse(game.tryToBurn());
		game.tryToSelect(1, 7);
		game.tryToSelect(2, 7);
		assertTrue(game.tryToBurn());
		// Three cells give 3 * 3 = 9; only the 4 is left, and with nothing above the burned cells
		// no block falls.
		assertEquals(9, game.score);
		assertEquals(1, game.filledBlocks);
		assertEquals(0, game.activeSelectionLength);
		assertArrayEquals(new int[] { 0, 0, 0, 4, 0, 0, 0, 0 }, game.map[7]);
		game.doUndo();
		assertArrayEquals(before, game.map);
		assertEquals(0, game.score);
		// Undo is spent after one use.
		assertFalse(game.canUndo);
	}

	@Test
	public void dealsFollowLevelMapAndNumber() {
		game.init(DigitsGame.GM_EASY, null, 5);
		// Easy deals eight 5s, Expert none.
		assertEquals(8, values()[5]);
		game.init(DigitsGame.GM_EXPERT, null, 5);
		assertEquals(0, values()[5]);
		game.init(DigitsGame.GM_MEDIUM, null, 5);
		// The Medium counts sum to 64 blocks. Dealing again with the same number gives the same
		// board, while another number changes it.
		assertArrayEquals(new int[] { 0, 13, 17, 17, 13, 4 }, values());
		assertTrue(game.isAutoShiftEnabled);
		int[][] first = DigitsMidletTest.copy(game.map);
		game.init(DigitsGame.GM_MEDIUM, null, 5);
		assertArrayEquals(first, game.map);
		game.init(DigitsGame.GM_MEDIUM, null, 6);
		assertFalse(java.util.Arrays.deepEquals(first, game.map));
		game.init(DigitsGame.GM_MEDIUM, GameMapStore.MAPS[1], 5);
		// Map 1's four walls take four cells, leaving 60 blocks, and any walls turn auto shift
		// off.
		assertArrayEquals(new int[] { 0, 13, 16, 16, 12, 3 }, values());
		assertEquals(60, game.filledBlocks);
		assertEquals(-1, game.map[4][3]);
		assertFalse(game.isAutoShiftEnabled);
		game.init(DigitsGame.GM_MEDIUM, GameMapStore.MAPS[2], 5);
		assertFalse(game.isAutoShiftEnabled);
	}

	@Test
	public void aColumnShiftsOnlyWithRoomBesideEachBlock() throws Exception {
		load(GameMapStore.MAPS[1], new int[][] { { 0, 2, 0, 0, 0, 0, 0, 0 }, { 0, 3, 1, 0, 0, 0, 0, 4 } });
		// Column 1 can go left into empty column 0 but not right, because the 1 in column 2 sits
		// beside its bottom block.
		assertTrue(game.needLeftArraws[1]);
		assertFalse(game.needRightArraws[1]);
		assertFalse(game.needLeftArraws[2]);
		assertTrue(game.needRightArraws[2]);
		assertFalse(game.needLeftArraws[0] || game.needRightArraws[0]);
		// Column 7 is at the edge and has nothing to its right.
		assertFalse(game.needRightArraws[7]);
		assertFalse(game.tryShiftColumn(1, DigitsGame.DIR_RIGHT));
		assertFalse(game.tryShiftColumn(7, DigitsGame.DIR_RIGHT));
		assertTrue(game.tryShiftColumn(2, DigitsGame.DIR_RIGHT));
		// The shift finishes off the calling thread, so the test polls until the 1 reaches column
		// 3.
		Phone.waitFor(() -> game.map[7][3] == 1);
		game.init(DigitsGame.GM_MEDIUM, null, 5);
		// On a full board without walls, column 0 has no room on its left.
		assertFalse(game.tryShiftColumn(0, DigitsGame.DIR_LEFT));
	}

	@Test
	public void blocksFallOntoWallsAndColumnsCloseUpLeft() {
		load(GameMapStore.MAPS[1], new int[][] { { 0, 0, 2, 1, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 } });
		game.doAvalancheAnimation();
		// The 2 falls to the floor, while the 1 in column 3 lands on the wall top at row 3 and
		// stays in row 2.
		assertEquals(2, game.map[7][2]);
		assertEquals(1, game.map[2][3]);
		load(null, new int[][] { { 0, 0, 3, 0, 1, 2, 0, 0 } });
		game.doAutoShift(game.map);
		// Empty columns close up leftward and keep the blocks in their order.
		assertArrayEquals(new int[] { 3, 1, 2, 0, 0, 0, 0, 0 }, game.map[7]);
	}

	@Test
	public void gameIsOverOnlyWhenNoColumnShiftLeadsToAMove() {
		load(null, new int[][] { { 4, 0, 0, 0, 0, 0, 0, 0 } });
		// A lone block has no chain.
		assertTrue(game.isGameOver());
		load(GameMapStore.MAPS[1], new int[][] { { 1, 0, 2, 0, 0, 0, 0, 0 } });
		// Shifting column 2 left puts the 2 beside the 1.
		assertFalse(game.isGameOver());
		// Many boards are reachable here; each is searched once.
		load(GameMapStore.MAPS[2], new int[][] { { 0, 1, 0, 1, 0, 1, 0, 0 } });
		assertTrue(game.isGameOver());
	}
}
