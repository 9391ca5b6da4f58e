package Elvetec.Basket;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts the game in MicroEmulator's headless mode and acts on it as a player does. */
final class Phone {

	static final int FIRE = Canvas.KEY_NUM5;

	/** What the game's threads threw. */
	static final List<Throwable> thrown = new Vector<>();

	/** Starts a fresh MainClass on a fresh memory record store and waits for its splash. */
	static MainClass start() {
		if (MainClass.instance != null) {
			GameCanvas.gameTimer.cancel();
		}
		thrown.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		MainClass.instance = null;
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", MainClass.class.getName()});
		waitFor("the MIDlet to start", () -> MainClass.instance != null && current() instanceof GameCanvas);
		return MainClass.instance;
	}

	/** Starts the game and skips the splash and the intro. */
	static MainClass menu() {
		start();
		key(FIRE);
		waitFor("the intro", () -> "/sprites_pau_128.tar.png".equals(GameCanvas.splashSprite.path));
		Displayable intro = current();
		key(FIRE);
		next(intro);
		return MainClass.instance;
	}

	/** Chooses an item of the main menu. */
	static Displayable select(int item) {
		((MenuScreen) current()).setSelectedIndex(item, true);
		return choose("Select");
	}

	/** From a new game, plays the game mode with these names; waits for the Get Ready or order screen. */
	static MainClass play(int mode, String... names) {
		menu();
		GameMenuForm form = (GameMenuForm) select(0);
		form.modeChoice.setSelectedIndex(mode, true);
		form.playerCountField.setString(Integer.toString(names.length));
		form = (GameMenuForm) choose("Play!");
		for (int i = 0; i < names.length; i++) {
			form.nameFields[i].setString(names[i]);
		}
		GameCanvas.playerIds = null;
		choose("Play!");
		waitFor("the players", () -> GameCanvas.playerIds != null);
		if (names.length == 1) {
			waitFor("Get Ready", () -> GameCanvas.readySprite.frames[0] != null);
		}
		return MainClass.instance;
	}

	/** Leaves the Get Ready screen and waits while the game shows Get Ready! on court. */
	static void go() {
		key(FIRE);
		waitFor("the play", () -> GameCanvas.readySprite.frames[0] == null);
		sleep(1500);
	}

	/** Runs the clock of the player on court out and waits for the results. */
	static void timeOut() {
		GameCanvas.hundredthsLeft[GameCanvas.currentIndex] = 0;
		GameCanvas.secondsLeft[GameCanvas.currentIndex] = 0;
		waitFor("out of time", () -> GameCanvas.outOfTime == 1);
		waitFor("the results", () -> GameCanvas.outOfTime == 0);
	}

	/** Presses fire until the game takes the key, as a player does on a screen that waits. */
	static void press(String what, BooleanSupplier taken) {
		long end = System.currentTimeMillis() + 30000;
		while (!taken.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			key(FIRE);
			for (int i = 0; i < 60 && !taken.getAsBoolean(); i++) {
				sleep(5);
			}
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MainClass.instance).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** The labels of the commands on the current screen. */
	static Vector<String> commands() {
		Vector<String> labels = new Vector<>();
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			labels.add(((CommandUI) ui).getCommand().getLabel());
		}
		return labels;
	}

	/** Chooses the command with this label on the current screen. */
	static void command(String label) {
		Displayable screen = current();
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen + ", only " + commands());
	}

	/** Chooses the command with this label and waits for the screen it leads to. */
	static Displayable choose(String label) {
		Displayable old = current();
		command(label);
		return next(old);
	}

	/** Waits for the screen that follows this one. */
	static Displayable next(Displayable old) {
		waitFor("the screen after " + old, () -> current() != old && current() != null);
		return current();
	}

	static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** The text of a form. */
	static String text(Displayable form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ((Form) form).size(); i++) {
			if (((Form) form).get(i) instanceof StringItem) {
				text.append(((StringItem) ((Form) form).get(i)).getText());
			}
		}
		return text.toString();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
