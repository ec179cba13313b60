/*
 * Holds a board grid and a score, so a game can be saved and restored.
 */
package com.quavomex.digits;

public class GameState {
	public GameState() {
	}
	public GameState(int[][] map, int score) {
		this.map = map;
		this.score = score;
	}

	int[][] map;
	int score;
}
