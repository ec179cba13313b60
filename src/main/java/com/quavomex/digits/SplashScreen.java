/*
 * Splash canvas that renders once into an off-screen image: a screen-filling grid of tiles cut
 * from the sprite sheet, a border around the grid and the logo centred on top. paint only copies
 * that image, so nothing shows until show has run. A key press sets the terminate flag and
 * notifies any thread waiting on this object, ending the start-up wait early.
 */
package com.quavomex.digits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends Canvas {

	private boolean needTerminate = false;
	DigitsMidlet midlet;
	Image buffer;
	public int xpos, ypos, k, blockValue;
	public static final String LOGO_STRING="Digits ME";
	DeviceSpecificParams dsp;
	Image logoImage;
	protected Thread thread;
	
	public SplashScreen(DigitsMidlet midlet, DeviceSpecificParams dsp) {
		super();
		this.midlet = midlet;
		this.dsp = dsp;
		
		try {
			logoImage = Image.createImage("/logo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void show() {
		int cols = getWidth() / dsp.cellWidth; 
		int rows = getHeight() / dsp.cellHeight;
		// Leftover pixels are split evenly; for example, a width of 180 with 16-pixel cells gives
		// 11 columns and x = 2.
		int x = (getWidth() - cols * dsp.cellWidth) / 2;
		int y = (getHeight() - rows * dsp.cellHeight)/2; 
		buffer = Image.createImage(getWidth(), getHeight());
		Graphics g = buffer.getGraphics();
		g.setColor(dsp.borderColor);
		for(int i=0; i<cols; i++){
			for(int j=0; j < rows; j++){
				xpos = x + i*dsp.cellWidth;
				ypos = y + j*dsp.cellHeight;
				// Clipping to one cell plus one pixel means the sheet, shifted left by
				// blockValue+6 cell widths, shows only that one frame.
				g.setClip(xpos, ypos, dsp.cellWidth+1, dsp.cellHeight+1);
				g.drawImage(dsp.sprites[0], xpos - dsp.cellWidth * (blockValue + 6), 
						ypos, Graphics.LEFT | Graphics.TOP);
				// Cycles through four frames, starting from wherever the field was left.
				blockValue = (blockValue + 1) % 4;
			}
		}
		g.setClip(0, 0, getWidth(), getHeight());
		g.drawRect(x, y, dsp.cellWidth * cols, dsp.cellHeight * rows );
		int ix = (getWidth() - logoImage.getWidth())/2;
		int iy = (getHeight() - logoImage.getHeight())/2;
		g.setClip(0, 0, getWidth(), getHeight());
		g.drawImage(logoImage, ix, iy, Graphics.LEFT | Graphics.TOP);
		repaint();
		
	}

	protected void paint(Graphics g) {
		if(buffer!=null){
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	protected void keyPressed(int keyCode) {
		setNeedTerminate(true);
		// The wait in DigitsMidlet synchronizes on this same object, so notifying here wakes it.
		synchronized(this) {
			this.notifyAll();
		}
	}
	
	public synchronized boolean isNeedTerminate() {
		return needTerminate;
	}

	public void setNeedTerminate(boolean needTerminate) {
		this.needTerminate = needTerminate;
	}
}
