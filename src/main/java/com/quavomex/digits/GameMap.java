package com.quavomex.digits;

/**
 * A board's cells as a key of the game-over search: two GameMaps with the same cells are equal
 * and hash alike.
 */
public class GameMap {

	int size;
	int[][] map;

	public GameMap(int size, int[][] cells)
	{
		this.size = size;
		map = new int[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				map[i][j] = cells[i][j];
			}
		}
	}

	public GameMap getCopy()
	{
		return new GameMap(size, map);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof GameMap)) {
			return false;
		}
		int[][] other = ((GameMap) o).map;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (map[i][j] != other[i][j]) {
					return false;
				}
			}
		}
		return true;
	}

	public int hashCode()
	{
		int hash = 0;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				hash = hash * 31 + map[i][j];
			}
		}
		return hash;
	}
}
