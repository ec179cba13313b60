/*
 * Starts the game from the platform lifecycle. The first startApp spawns a worker thread that
 * builds the device parameters, shows the splash, constructs DigitsME and restores any saved game,
 * then switches to the menu. The splash stays at least three seconds unless a key press wakes the
 * wait. Pause and destroy are passed on only once DigitsME exists.
 */
package com.quavomex.digits;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DigitsMidlet extends MIDlet {
	/**
	 * Written by the worker thread and read by the lifecycle methods, hence volatile.
	 */
	protected volatile DigitsME digitsME;
	DeviceSpecificParams dsp;
	
	protected void startApp() throws MIDletStateChangeException {
		if (digitsME == null) {
			new Thread(new Runnable() {
				public void run() {
					dsp = new DeviceSpecificParams(makeCloseableCanvas(), DigitsMidlet.this);
					SplashScreen splashScreen = new SplashScreen(DigitsMidlet.this, dsp);
					splashScreen.show();
					Display.getDisplay(DigitsMidlet.this).setCurrent(splashScreen);
					long t1 = System.currentTimeMillis();
					digitsME = new DigitsME(DigitsMidlet.this, dsp);
					digitsME.startApp();
					long t2 = System.currentTimeMillis();
					// For example, setup taking 1200 ms leaves an 1800 ms wait, and
					// SplashScreen.keyPressed notifies this monitor to end it early.
					if (t2 - t1 < 3000) {
						try {
							synchronized(splashScreen) {
								splashScreen.wait (3000 - (t2 - t1));
							}
						} catch (InterruptedException e) {
						}
					}
					digitsME.splashScreenDone();
				}
			}).start();
		}	
	}

	protected void pauseApp() {
		if (digitsME != null) {
			digitsME.pauseApp();
		}
	}
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (digitsME != null) {
			digitsME.destroyApp(unconditional);
		}
	}

	private Canvas makeCloseableCanvas() {
		try {
			// Fails when the Nokia UI API is not available on the device
			Class.forName("com.nokia.mid.ui.FullCanvas");
			// Loaded by name, so the vendor canvas class is linked only when its base class
			// exists.
			Class c = Class.forName("com.quavomex.digits.NokiaCloseableCanvas");
			return (Canvas) c.newInstance();
		} catch(Exception e) {
			return new CloseableCanvas("Close");
		}
	}
}
