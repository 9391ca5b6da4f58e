/*
 * Plays the game end to end in headless MicroEmulator through Phone, one job a test, by choosing
 * commands, pressing keys and polling the static fields of GameCanvas and MainClass that the
 * game's threads change. Phone.start builds a fresh MIDlet on a fresh memory record store, so each
 * test begins from default records. The calls must come in order: Phone.menu or Phone.start before
 * select, play before go, and go before timeOut. Exceptions thrown in the game's own threads are
 * gathered in Phone.thrown and checked after every test.
 */
package Elvetec.Basket;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test a job, played through MainClass as MicroEmulator runs it. */
public class GameTest {

	/**
	 * An exception in a timer or UI thread never reaches JUnit, so the handler set in Phone.start
	 * collects it and this check fails the test; comparing toString with "[]" prints the
	 * throwables in the failure message.
	 */
	@After
	public void nothingThrown() {
		assertEquals("thrown in the game's threads", "[]", Phone.thrown.toString());
	}

	@Test
	public void splashThenIntroThenMenuEachSkippedByAKey() {
		Phone.start();
		// The sprite path tells which canvas screen is up: the first FIRE swaps the splash for the
		// intro, and the second leaves the canvas for the menu.
		assertEquals("/sprites_topgam.tar.png", GameCanvas.splashSprite.path);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the intro", () -> "/sprites_pau_128.tar.png".equals(GameCanvas.splashSprite.path));
		Displayable intro = Phone.current();
		Phone.key(Phone.FIRE);
		assertTrue(Phone.next(intro) instanceof MenuScreen);
		// Gives the game time to drop the splash sprite after the switch to the menu.
		Phone.sleep(300);
		assertNull(GameCanvas.splashSprite);
	}

	@Test
	public void menuLeadsToItsFourScreensAndExitEndsTheMidlet() {
		Phone.menu();
		assertEquals(Arrays.asList("Select", "Exit "), Phone.commands());
		String[] titles = {"Select Game Mode", "Instructions ", "Triples", "Options "};
		// Menu item i leads to the screen code screens[i], so item 0, the game mode, is screen 4.
		byte[] screens = {4, 1, 2, 3};
		for (int item = 0; item < 4; item++) {
			Displayable form = Phone.select(item);
			assertEquals(screens[item], MainClass.instance.screen);
			assertEquals(titles[item], form.getTitle());
			// Screen 7 must bring the menu back, because the next select casts the current screen
			// to MenuScreen.
			MainClass.instance.setScreen((byte) 7);
			Phone.next(form);
		}
		Phone.command("Exit ");
		// Exit ends the MIDlet, which shows as MainClass.instance going back to null.
		Phone.waitFor("the MIDlet to end", () -> MainClass.instance == null);
	}

	@Test
	public void instructionsShowTheirTextAndGoBack() {
		Phone.menu();
		Displayable form = Phone.select(1);
		assertTrue(Phone.text(form).startsWith("TRIPLES:"));
		assertTrue(Phone.text(form).contains("MATES:"));
		assertTrue(Phone.choose("<<Back") instanceof MenuScreen);
	}

	@Test
	public void optionsAreSavedWithTheWholeRecordAndReadBackByAFreshMidlet() {
		// Every saved field gets a value unlike its default, so the fresh MIDlet's match proves
		// the whole record was written, not just the options.
		MainClass game = Phone.menu();
		game.gameMode = 1;
		game.lastPlayer = 2;
		game.playerNames = new String[] {"ANA", "BOB", "CAL", "DAN"};
		game.triplesHolders = new String[] {"T1", "T2", "T3", "T4", "T5"};
		game.matesHolders = new String[] {"K1", "K2", "K3", "K4", "K5"};
		game.bestSeries = new int[] {1, 2, 3, 4, 5};
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++) {
				game.averageRecords[i][j] = 10 * i + j;
			}
		}
		game.vibration = false;
		GameMenuForm options = (GameMenuForm) Phone.select(3);
		// On a fresh store option 0 (sound) is ticked and option 1 (vibration) is not; both are
		// flipped and saved by Back.
		assertTrue(options.optionChoice.isSelected(0));
		assertFalse(options.optionChoice.isSelected(1));
		options.optionChoice.setSelectedIndex(0, false);
		options.optionChoice.setSelectedIndex(1, true);
		assertTrue(Phone.choose("<<Back") instanceof MenuScreen);

		// The fresh MainClass shares the memory record store of the running one, so startApp reads
		// back what Back saved.
		MainClass fresh = new MainClass();
		fresh.startApp();
		// gameTimer is static, so the timer the fresh startApp leaves running is cancelled here.
		GameCanvas.gameTimer.cancel();
		assertFalse("sound", fresh.sound);
		assertTrue("vibration", fresh.vibration);
		assertEquals(1, fresh.gameMode);
		assertEquals(2, fresh.lastPlayer);
		assertArrayEquals(game.playerNames, fresh.playerNames);
		assertArrayEquals(game.triplesHolders, fresh.triplesHolders);
		assertArrayEquals(game.matesHolders, fresh.matesHolders);
		assertArrayEquals(game.bestSeries, fresh.bestSeries);
		assertArrayEquals(game.averageRecords, fresh.averageRecords);
	}

	@Test
	public void recordTablesSwitchEraseOnlyTheShownTableAndLeave() {
		MainClass game = Phone.menu();
		game.triplesHolders[4] = "ANA";
		game.bestSeries[0] = 33;
		game.matesHolders[4] = "BOB";
		game.bestSeries[4] = 88;
		// The Mates table shows this average divided by 100 with one decimal, so 9900 appears as
		// "99.0".
		game.averageRecords[1][4] = 9900;
		Displayable table = Phone.select(2);
		assertEquals("Triples", table.getTitle());
		assertTrue(Phone.text(table).contains("ANA 33/30"));
		table = Phone.choose("Mates");
		assertEquals("Mates", table.getTitle());
		assertTrue(Phone.text(table).contains("BOB    88"));
		assertTrue(Phone.text(table).contains("99.0"));

		// Erasing resets only the Mates slot: best 70, holder "***", average 5000; the Triples
		// best of 33 and holder ANA stay.
		table = Phone.choose("Erase records ");
		assertEquals("Mates", table.getTitle());
		assertEquals(70, game.bestSeries[4]);
		assertEquals("***", game.matesHolders[4]);
		assertEquals(5000, game.averageRecords[1][4]);
		assertFalse(Phone.text(table).contains("BOB"));
		assertEquals("Triples stays", 33, game.bestSeries[0]);
		assertEquals("ANA", game.triplesHolders[4]);
		assertTrue(Phone.choose("Leave ") instanceof MenuScreen);
	}

	@Test
	public void gameModeKeepsTheModeAndAPlayerCountFromOneToFour() {
		MainClass game = Phone.menu();
		// Typed counts are clamped to 1..4: "7" gives 4 players, "0" gives 1, and an empty field
		// also gives 1.
		String[] typed = {"7", "0", ""};
		int[] players = {4, 1, 1};
		for (int i = 0; i < typed.length; i++) {
			GameMenuForm mode = (GameMenuForm) Phone.select(0);
			// The mode alternates 1, 0, 1, so the last form left open after the loop has mode 1.
			mode.modeChoice.setSelectedIndex(1 - i % 2, true);
			mode.playerCountField.setString(typed[i]);
			GameMenuForm names = (GameMenuForm) Phone.choose("Play!");
			assertEquals(players[i], game.lastPlayer + 1);
			assertEquals(1 - i % 2, game.gameMode);
			// The names form holds two items per player, so 4 players give 8 items.
			assertEquals(players[i], names.size() / 2);
			game.setScreen((byte) 7);
			Phone.next(names);
		}
		GameMenuForm mode = (GameMenuForm) Phone.select(0);
		assertEquals("1", mode.playerCountField.getString());
		assertEquals(1, mode.modeChoice.getSelectedIndex());
	}

	@Test
	public void namesTypedAreKeptAndAreThePlayersOnCourt() {
		MainClass main = Phone.play(0, "ANA", "BOB");
		assertEquals("ANA", main.playerNames[0]);
		assertEquals("BOB", main.playerNames[1]);
		// Sorting drops the order the game puts the players on court in, which this test does not
		// check.
		String[] onCourt = {main.playerNames[GameCanvas.playerIds[0]], main.playerNames[GameCanvas.playerIds[1]]};
		Arrays.sort(onCourt);
		assertArrayEquals(new String[] {"ANA", "BOB"}, onCourt);
		// Menu leaves the game, yet the mode form keeps "2" and the name fields keep the typed
		// names.
		Phone.choose("Menu ");
		GameMenuForm mode = (GameMenuForm) Phone.select(0);
		assertEquals("2", mode.playerCountField.getString());
		GameMenuForm names = (GameMenuForm) Phone.choose("Play!");
		assertEquals("ANA", names.nameFields[0].getString());
		assertEquals("BOB", names.nameFields[1].getString());
	}

	@Test
	public void triplesCountsBasketsAndAttemptsUntilTheClockRunsOutAndQualifiesAgainstTheMinimum() {
		MainClass main = Phone.play(0, "ANA");
		Phone.go();
		// Firing with the bar on its target and the upright bar within 2 of its target scores: 1
		// attempt, 1 point.
		Phone.waitFor("the bar on its target", () -> GameCanvas.markerX == GameCanvas.markerTargetX);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the upright bar on its target", () -> GameCanvas.uprightMarkerY <= GameCanvas.uprightTargetY + 2);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the basket", () -> GameCanvas.attempts[0] == 1);
		assertEquals(1, GameCanvas.points[0]);
		// Key 1 brings the next ball while phase is still 2, with the scoring ball still in
		// flight.
		Phone.key(Canvas.KEY_NUM1);
		Phone.waitFor("the next ball", () -> GameCanvas.markerMoving == 1);
		assertEquals("the ball still flies", 2, GameCanvas.phase);

		// Firing at the near mark and the upright top misses: attempts rise to 2, points stay 1.
		Phone.waitFor("the bar", () -> GameCanvas.markerX >= GameCanvas.markerNearX);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the upright bar", () -> GameCanvas.uprightMarkerY <= GameCanvas.uprightMarkerTopY);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the miss", () -> GameCanvas.attempts[0] == 2);
		assertEquals(1, GameCanvas.points[0]);

		// With the stored best lowered to 10 points, a series ending on exactly the first
		// qualifying score sets a new best (newRecords 2), timed 99''99 because the clock ran out.
		main.bestSeries[0] = 10;
		GameCanvas.points[0] = (byte) GameData.qualifyingScores[0][0];
		Phone.timeOut();
		assertEquals(1, GameCanvas.series);
		assertEquals("a new best", 2, main.newRecords);
		assertArrayEquals(new int[] {15, 2, 99, 99}, Arrays.copyOf(main.bestSeries, 4));
		assertEquals("ANA", main.triplesHolders[4]);
		Phone.key(Phone.FIRE);
		Phone.waitFor("qualified: the next series", () -> GameCanvas.readySprite.frames[0] != null);

		Phone.go();
		// One point under the second series' minimum disqualifies the player; these points still
		// beat the stored best, so the record screen and the table show this second series.
		GameCanvas.points[0] = (byte) (GameData.qualifyingScores[0][1] - 1);
		Phone.timeOut();
		Phone.waitFor("disqualified", () -> GameCanvas.finishIndex == 14);
		Displayable results = Phone.current();
		Phone.key(Phone.FIRE);
		Displayable record = Phone.next(results);
		assertEquals("New record  ", record.getTitle());
		assertTrue(Phone.text(record).contains("ANA 19/0  99''99"));
		assertTrue(Phone.choose("Ok") instanceof MenuScreen);
		assertTrue(Phone.text(Phone.select(2)).contains("ANA 19/0  99''99"));
	}

	@Test
	public void matesScoresTheTwoBestOfThreeDunksAndRecordsTheSeries() {
		MainClass main = Phone.play(1, "ANA");
		// With the stored best at 0, any scoring series becomes the record.
		main.bestSeries[4] = 0;
		Phone.go();
		for (int dunk = 0; dunk < 3; dunk++) {
			for (int bar = 0; bar < 3; bar++) {
				int moving = bar;
				// Fire only once the bar has started (no wait left) and is still under 32, so the
				// key, not the bar's end, stops it.
				Phone.waitFor("bar " + bar, () -> GameCanvas.barWaits[moving] == 0 && GameCanvas.markerPos[moving] < 32);
				Phone.key(Phone.FIRE);
				Phone.waitFor("bar " + bar + " to stop", () -> GameCanvas.barWaits[moving] == Byte.MAX_VALUE);
				assertTrue("stopped by the key, not at its end", GameCanvas.markerPos[bar] > 4);
			}
			int done = dunk;
			Phone.waitFor("dunk " + dunk, () -> GameCanvas.dunkPoints[0][done] != 0);
		}
		Phone.waitFor("the last ball", () -> GameCanvas.seriesOver == 1);
		Phone.waitFor("the results", () -> GameCanvas.seriesOver == 0);
		byte[] dunks = GameCanvas.dunkPoints[0];
		int worst = Math.min(dunks[0], Math.min(dunks[1], dunks[2]));
		// Only the two best dunks count: dunks of 3, 5 and 4 score 9.
		assertEquals(dunks[0] + dunks[1] + dunks[2] - worst, GameCanvas.points[0]);
		assertEquals(GameCanvas.points[0], main.bestSeries[4]);
		assertEquals("ANA", main.matesHolders[4]);

		Displayable record = Phone.choose("Menu ");
		assertEquals("New record  ", record.getTitle());
		assertTrue(Phone.choose("Ok") instanceof MenuScreen);
		Displayable table = Phone.select(2);
		assertEquals("Mates", table.getTitle());
		assertTrue(Phone.text(table).contains("ANA    " + GameCanvas.points[0]));
	}

	@Test
	public void playersTakeTurnsInTheOrderShownTheLowestIsEliminatedAndAWinnerNamed() {
		MainClass main = Phone.play(0, "ANA", "BOB", "CAL");
		byte[] order = GameCanvas.playerIds.clone();
		// points and attempts of ANA, BOB, CAL: BOB and CAL tie on points, CAL has fewer attempts
		byte[][] round = {{9, 12}, {5, 8}, {5, 6}};
		for (int turn = 0; turn < 3; turn++) {
			// The waiting screen may not take the key at once, so fire is pressed until Get Ready
			// appears.
			Phone.press("Get Ready", () -> GameCanvas.readySprite.frames[0] != null);
			int player = GameCanvas.currentIndex;
			assertEquals(order[turn], GameCanvas.playerIds[player]);
			Phone.go();
			GameCanvas.points[player] = round[order[turn]][0];
			GameCanvas.attempts[player] = round[order[turn]][1];
			Phone.timeOut();
		}
		// The BOB and CAL tie on 5 points goes against CAL's fewer attempts, so CAL is eliminated
		// in the last slot.
		assertEquals(0, GameCanvas.playerStates[2]);
		assertEquals("CAL", main.playerNames[GameCanvas.playerIds[2]]);
		assertEquals("BOB", main.playerNames[GameCanvas.playerIds[1]]);

		String[] next = {"BOB", "ANA"};
		byte[] points = {30, 10};
		for (int turn = 0; turn < 2; turn++) {
			Phone.press("Get Ready", () -> GameCanvas.readySprite.frames[0] != null);
			assertEquals(next[turn], main.playerNames[GameCanvas.playerIds[GameCanvas.currentIndex]]);
			Phone.go();
			GameCanvas.points[GameCanvas.currentIndex] = points[turn];
			Phone.timeOut();
		}
		Phone.press("the winner", () -> GameCanvas.readySprite.frames[0] != null);
		assertEquals("BOB", main.playerNames[GameCanvas.playerIds[GameCanvas.finishIndex]]);
		Displayable winner = Phone.current();
		Phone.key(Phone.FIRE);
		Displayable record = Phone.next(winner);
		// BOB's average over his two series is (5 + 30) / 2 = 17.50.
		assertTrue(Phone.text(record).contains("BOB  17.50"));
	}

	@Test
	public void pauseStopsTheClockNextResumesItAndMenuLeavesTheGame() {
		Phone.play(0, "ANA");
		Phone.go();
		Phone.waitFor("the clock", () -> GameCanvas.secondsLeft[0] < 99);
		Phone.command("Pause");
		// Commands come in no fixed order, so they are sorted before comparing.
		assertEquals(Arrays.asList("Menu ", "Next>>"), sorted(Phone.commands()));
		// Folds seconds and hundredths into one number, so 12 seconds and 40 hundredths give 1240,
		// for comparing whole clock readings.
		int clock = GameCanvas.secondsLeft[0] * 100 + GameCanvas.hundredthsLeft[0];
		Phone.sleep(300);
		assertEquals(clock, GameCanvas.secondsLeft[0] * 100 + GameCanvas.hundredthsLeft[0]);
		Phone.command("Next>>");
		assertEquals(Arrays.asList("Menu ", "Pause"), sorted(Phone.commands()));
		Phone.waitFor("the clock", () -> GameCanvas.secondsLeft[0] * 100 + GameCanvas.hundredthsLeft[0] < clock);
		assertTrue(Phone.choose("Menu ") instanceof MenuScreen);
	}

	/**
	 * Sorts in place and returns the same list; Phone.commands builds a new Vector on each call,
	 * so this changes no state of the game.
	 */
	private static List<String> sorted(List<String> labels) {
		Collections.sort(labels);
		return labels;
	}
}
