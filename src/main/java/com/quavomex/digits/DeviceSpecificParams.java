/*
 * Chooses board cell and arrow sizes from the screen size and colour support, loads the tile
 * sheets and status images for that size, and derives offsets that centre the board. Everything is
 * computed once in the constructor and read afterwards as plain fields.
 */
package com.quavomex.digits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DeviceSpecificParams
{
	int cellWidth;
	int cellHeight;
	int arrowHeight;
	/**
	 * Seven cells wide; it is set to 0 when two separate monochrome sheets are loaded instead of
	 * one shared sheet.
	 */
	int spriteBlockSize;
	int mapshiftx;
	int mapshifty;
	static final boolean isBorderHelperNeed = true;
	boolean isBoldBorderNeed = false;
	int borderColor;
	public boolean isColored = true;

	Image[] sprites = new Image[2];
	Image winImage;
	Image newRecordImage;
	Image gameOverImage;
	Image scoreImage;
	
	Canvas canvas;
	protected int scoreHeight;
	protected int canvasWidth;
	protected int canvasHeight;
	protected int cursorColor;

	public DeviceSpecificParams(Canvas canvas, MIDlet midlet)
	{
		this.canvas = canvas;
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();

		
		cellWidth = 6;
		cellHeight = 7;
		arrowHeight = 7;

		// More than two colours counts as a colour screen; only colour screens may use the larger
		// cells.
		isColored = Display.getDisplay(midlet).numColors() > 2;
		cursorColor = 0x000000;

		borderColor = isColored ? 0x1377ff : 0x000000; 
		// The pixels available per cell on both axes pick the size: e.g. 176x208 gives 22 and 26
		// per cell, passes both tests and ends at 16x16 with 8-pixel arrows; a mono screen keeps
		// 6x7 whatever its size.
		if (isColored && (canvasWidth / DigitsGame.MAP_SIZE > 10) && (canvasHeight / DigitsGame.MAP_SIZE > 10)) {
			cellWidth = 10;
			cellHeight = 10;

			isBoldBorderNeed = true;
		}
		if (isColored && (canvasWidth / DigitsGame.MAP_SIZE > 16) && (canvasHeight / DigitsGame.MAP_SIZE > 16)) {
			cellWidth = 16;
			cellHeight = 16;
			arrowHeight = 8;
			
			isBoldBorderNeed = true;
		}
		
		
		spriteBlockSize = cellWidth * 7;
		
		String part0 = "_1";
		String part1 = "_2";
		// Colour screens share one sheet (both suffixes empty); mono screens load two sheets
		// suffixed _1 and _2.
		if (isColored) {
			part0 = "";
			part1 = "";
		}

		try {
			// e.g. a colour screen with 10x10 cells loads /tiles10x10c.png.
			String spriteName = "/tiles" + cellWidth + "x" + cellHeight + (isColored ? "c" : "") + part0 + ".png";
			sprites[0] = Image.createImage(spriteName);
			
			if (part0.equals(part1)) {
				sprites[1] = sprites[0];
			}
			else {
				spriteName = "/tiles" + cellWidth + "x" + cellHeight + (isColored ? "c" : "") + part1 + ".png";
				sprites[1] = Image.createImage(spriteName);
				spriteBlockSize = 0;
			}
			
			
			winImage = Image.createImage("/winner.png");
			gameOverImage = Image.createImage("/game-over.png");
			newRecordImage = Image.createImage("/record.png");
			scoreImage = Image.createImage("/score.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		scoreHeight = scoreImage.getHeight();
		
		// Horizontal centring leaves room for the score image beside the board; vertical centring
		// leaves room for one arrow row.
		mapshiftx = (canvasWidth - scoreImage.getWidth() - cellWidth * DigitsGame.MAP_SIZE) / 2;
		mapshifty = (canvasHeight - cellHeight * DigitsGame.MAP_SIZE - arrowHeight) / 2;
	}
}
