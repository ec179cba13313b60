/*
 * Builds DeviceSpecificParams for a Canvas of a chosen size, together with the MIDlet that
 * Phone.start launched. It then checks the resulting cell width, arrow height and first sprite
 * strip.
 */
package com.quavomex.digits;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Cell sizes and tiles for colour screens of several sizes.
 */
public class DeviceSpecificParamsTest {

	/**
	 * Reports a fixed width and height in place of the emulator's screen, so one MIDlet can be
	 * measured against several sizes.
	 */
	static class Screen extends Canvas {
		final int width, height;

		Screen(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		protected void paint(Graphics g) {
		}
	}

	static void fits(Phone p, int width, int height, int cell, int arrowHeight) {
		DeviceSpecificParams dsp = new DeviceSpecificParams(new Screen(width, height), p.midlet);
		assertEquals(cell, dsp.cellWidth);
		assertEquals(arrowHeight, dsp.arrowHeight);
		// The first sprite is a strip 32 cells wide and one cell high.
		assertEquals(32 * dsp.cellWidth, dsp.sprites[0].getWidth());
		assertEquals(dsp.cellHeight, dsp.sprites[0].getHeight());
	}

	@Test
	public void cellsGrowWithBothSidesOfTheScreen() throws Exception {
		Phone p = Phone.start();
		fits(p, 80, 80, 6, 7);
		fits(p, 96, 96, 10, 7);
		// Widening the screen from 96 to 176 alone leaves the cell at 10.
		fits(p, 176, 96, 10, 7);
		fits(p, 136, 136, 16, 8);
	}
}
