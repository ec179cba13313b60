/*
 * With the Nokia classes present, the game canvas is a NokiaCloseableCanvas that carries no
 * commands and takes the whole 220-pixel height. A repeated LEFT moves the cursor to column 3, and
 * soft key 1 returns to the menu with Continue selected and the game saved.
 */
package com.quavomex.digits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.nokia.mid.ui.FullCanvas;

/**
 * Runs with the stand-in of the Nokia UI API on the classpath, as on a Nokia phone.
 */
public class NokiaTest {

	@Test
	public void theGameIsFullScreenAndASoftKeyClosesIt() throws Exception {
		Phone p = Phone.start();
		p.choose("New game");
		Canvas canvas = p.me.gameCanvas.canvas;
		assertTrue(canvas instanceof NokiaCloseableCanvas);
		assertEquals(0, ((Vector) Phone.hidden(canvas, "getCommands")).size());
		assertEquals(220, canvas.getHeight());
		((NokiaCloseableCanvas) canvas).keyRepeated(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(3, p.me.gameCanvas.cursorPositionX);
		((NokiaCloseableCanvas) canvas).keyPressed(FullCanvas.KEY_SOFTKEY1);
		Phone.waitFor(() -> p.current() == p.me.gameMenu);
		assertEquals("Continue", p.me.gameMenu.getString(p.me.gameMenu.getSelectedIndex()));
		assertNotNull(Settings.loadGameState());
	}
}
