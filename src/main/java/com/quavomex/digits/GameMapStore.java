package com.quavomex.digits;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Field maps as 8x8 templates in which true is a wall; a null map is a board without walls.
 */
public class GameMapStore {

	static final boolean[][][] MAPS = new boolean[3][][];

	/**
	 * Pixels per cell in a map's preview image.
	 */
	static final int PREVIEW_CELL = 2;

	static {
		// Map 1 walls off the four centre cells, map 2 the four corners.
		MAPS[1] = new boolean[DigitsGame.MAP_SIZE][DigitsGame.MAP_SIZE];
		MAPS[1][3][3] = MAPS[1][3][4] = MAPS[1][4][3] = MAPS[1][4][4] = true;
		MAPS[2] = new boolean[DigitsGame.MAP_SIZE][DigitsGame.MAP_SIZE];
		MAPS[2][0][0] = MAPS[2][0][7] = MAPS[2][7][0] = MAPS[2][7][7] = true;
	}

	/**
	 * Preview with walls dark and open cells light.
	 */
	public static Image getImageByMap(boolean[][] map)
	{
		int size = DigitsGame.MAP_SIZE * PREVIEW_CELL;
		Image image = Image.createImage(size, size);
		Graphics g = image.getGraphics();
		g.setColor(0xc0c0c0);
		g.fillRect(0, 0, size, size);
		g.setColor(0x000000);
		for (int i = 0; i < DigitsGame.MAP_SIZE; i++) {
			for (int j = 0; j < DigitsGame.MAP_SIZE; j++) {
				if (map != null && map[i][j]) {
					g.fillRect(j * PREVIEW_CELL, i * PREVIEW_CELL, PREVIEW_CELL, PREVIEW_CELL);
				}
			}
		}
		return image;
	}
}
