/*
 * Checks the byte layouts that ScoresTable and Settings write and read back, including values
 * above one byte and walls.
 */
package com.quavomex.digits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * What the record store keeps, byte by byte.
 */
public class SettingsTest {

	@Test
	public void scoresTableKeepsOneTwoByteScorePerLevelAndMap() {
		ScoresTable table = new ScoresTable(null);
		table.setScore(1, 0, 40);
		table.setScore(2, 1, 7);
		table.setScore(1, 0, 1000);
		assertEquals(2, table.getTable().length);
		byte[] raw = table.toByteArray();
		// Each entry is level, map, then the score high byte first: 1000 is 3 * 256 + 232. Setting
		// a score again for the same level and map replaces its entry.
		assertArrayEquals(new byte[] { 1, 0, 3, (byte) 232, 2, 1, 0, 7 }, raw);
		ScoresTable read = new ScoresTable(raw);
		assertEquals(1000, read.getScore(1, 0));
		// A level and map pair with no entry reads as 0.
		assertEquals(0, read.getScore(0, 0));
		// Five bytes, one past a whole entry, give no entries at all.
		assertEquals(0, new ScoresTable(new byte[] { 1, 0, 3, 1, 5 }).getTable().length);
	}

	@Test
	public void savedGameKeepsWallsAndScoresAboveOneByte() throws Exception {
		Phone.start();
		int[][] map = new int[8][8];
		map[3][3] = -1;
		map[7][0] = 5;
		// The 300 needs more than one byte, and -1 marks a wall. Saving null afterwards leaves
		// nothing to load.
		Settings.saveGameState(new GameState(map, 300));
		GameState read = Settings.loadGameState();
		assertArrayEquals(map, read.map);
		assertEquals(300, read.score);
		Settings.saveGameState(null);
		assertNull(Settings.loadGameState());
	}
}
