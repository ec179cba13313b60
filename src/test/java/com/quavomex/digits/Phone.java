package com.quavomex.digits;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real DigitsMidlet in MicroEmulator's Headless mode inside the test JVM and drives it
 * through its own screens and canvas.
 */
class Phone {
	final DigitsMidlet midlet;
	final DigitsME me;

	interface Check {
		boolean holds() throws Exception;
	}

	/** Starts with an empty memory record store and presses a key on the splash. */
	static Phone start(String... args) throws Exception {
		return new Phone(launch(args));
	}

	static DigitsMidlet launch(String... args) throws Exception {
		// Settings caches its first record in a static field: a phone starts each run afresh.
		Field data = Settings.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(null, new byte[] { 1, 0, 0, 0 });
		// The default device unless args name another: the last one given counts.
		String[] all = new String[args.length + 5];
		all[0] = "--device";
		all[1] = "org/microemu/device/default/device.xml";
		System.arraycopy(args, 0, all, 2, args.length);
		all[args.length + 2] = "--appclassloader";
		all[args.length + 3] = "system";
		all[args.length + 4] = DigitsMidlet.class.getName();
		Headless.main(all);
		return (DigitsMidlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts on a record store kept in files under user.home, so it outlives the MIDlet. */
	static Phone startWithFiles() throws Exception {
		return start("--rms", "file");
	}

	/** Drops the record stores that startWithFiles keeps. */
	static void clearFiles() {
		deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		f.delete();
	}

	private Phone(DigitsMidlet midlet) throws Exception {
		this.midlet = midlet;
		waitFor(() -> current() instanceof SplashScreen);
		SplashScreen splash = (SplashScreen) current();
		// A key press ends the splash wait early.
		waitFor(() -> {
			splash.keyPressed(Canvas.KEY_NUM5);
			return current() instanceof GameMenu;
		});
		me = midlet.digitsME;
	}

	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	Displayable current() {
		return current(midlet);
	}

	static Displayable current(DigitsMidlet midlet) {
		// MicroEmulator makes a MIDlet's Display on first use without a lock: the MIDlet makes it
		// before it sets dsp, and the test only uses it after.
		return midlet.dsp == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	/** Picks the row with this label in the current list, as the select key does. */
	void choose(String label) throws Exception {
		List list = (List) current();
		int i = 0;
		while (!label.equals(list.getString(i))) {
			i++;
		}
		list.setSelectedIndex(i, true);
		command(List.SELECT_COMMAND);
	}

	/** Fires a command on the current screen and waits for the display to change. */
	void command(Command c) throws Exception {
		Displayable d = current();
		((CommandListener) hidden(d, "getCommandListener")).commandAction(c, d);
		waitFor(() -> current() != d);
	}

	/** Fires the current screen's command with this label. */
	void command(String label) throws Exception {
		Vector commands = (Vector) hidden(current(), "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
				command((Command) commands.elementAt(i));
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** Calls one of Displayable's package methods, such as getCommands. */
	static Object hidden(Displayable d, String method) throws Exception {
		Method m = Displayable.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(d);
	}

	DigitsGame game() {
		return me.gameCanvas.game;
	}

	/** Presses a key on the game canvas and waits for the moves it started to end. */
	void key(int keyCode) throws Exception {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		((CloseableCanvas) me.gameCanvas.canvas).keyPressed(keyCode);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				t.join(10000);
			}
		}
	}

	void action(int gameAction) throws Exception {
		key(me.gameCanvas.canvas.getKeyCode(gameAction));
	}

	/** Moves the cursor on the board, outside selection mode. */
	void moveTo(int x, int y) throws Exception {
		for (int i = 0; i < 20 && me.gameCanvas.cursorPositionX != x; i++) {
			action(me.gameCanvas.cursorPositionX < x ? Canvas.RIGHT : Canvas.LEFT);
		}
		for (int i = 0; i < 20 && me.gameCanvas.cursorPositionY != y; i++) {
			action(me.gameCanvas.cursorPositionY < y ? Canvas.DOWN : Canvas.UP);
		}
		assertTrue(me.gameCanvas.cursorPositionX == x && me.gameCanvas.cursorPositionY == y);
	}

	/** Saves a game as Close does, has the program load it as at start, and continues it. */
	void resume(int[][] cells, int score) throws Exception {
		choose("New game");
		command("Close");
		Settings.saveGameState(new GameState(cells, score));
		me.startApp();
		choose("Continue");
	}

	/** Colour of the game screen's pixel at x, y. */
	int pixel(int x, int y) {
		int[] rgb = new int[1];
		me.gameCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	void exit() throws Exception {
		me.gameMenu.commandAction((Command) ((Vector) hidden(me.gameMenu, "getCommands")).elementAt(0), me.gameMenu);
	}
}
