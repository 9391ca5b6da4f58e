package Elvetec.Basket;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, where a fault would be wrong but not loud. */
public class RulesTest {

	@After
	public void nothingThrown() {
		assertEquals("thrown in the game's threads", "[]", Phone.thrown.toString());
	}

	/** Plays a Triples series to the end of the clock against a stored best; tells whether it beat it. */
	private static boolean beats(int[] best, int points, int attempts) {
		MainClass main = MainClass.instance;
		System.arraycopy(best, 0, main.bestSeries, 0, 4);
		main.newRecords = 0;
		Phone.go();
		GameCanvas.points[0] = (byte) points;
		GameCanvas.attempts[0] = (byte) attempts;
		Phone.timeOut();
		return main.newRecords == 2;
	}

	@Test
	public void aSeriesBeatsTheBestOnPointsThenAttemptsThenTime() {
		Phone.play(0, "ANA");
		// a series that runs out of time is timed 99''99
		assertTrue("more points win over more attempts", beats(new int[] {20, 40, 0, 0}, 21, 5));
		assertArrayEquals(new int[] {21, 5, 99, 99}, Arrays.copyOf(MainClass.instance.bestSeries, 4));
		Phone.press("the second series", () -> GameCanvas.readySprite.frames[0] != null);
		assertFalse("on equal points fewer attempts lose, a better time aside", beats(new int[] {21, 6, 99, 100}, 21, 5));
		Phone.press("the third series", () -> GameCanvas.readySprite.frames[0] != null);
		assertTrue("on equal points and attempts the shorter time wins", beats(new int[] {25, 7, 99, 100}, 25, 7));
	}

	@Test
	public void theClockCountsDownFourHundredthsATickAndOneMoreEveryOtherTick() {
		Phone.play(0, "ANA");
		Phone.go();
		int[] before = clock();
		for (int i = 0; i < 8; i++) {
			int[] last = before;
			Phone.waitFor("the clock", () -> clock()[0] != last[0]);
			int[] now = clock();
			int step = before[0] - now[0];
			// each tick takes 4, or 5 when the fifths carry; 9 for two ticks seen at once
			int[][] fifths = {{before[1], before[1]}, null, null, null, {0, 5}, {5, 0}};
			assertArrayEquals("step " + step, fifths[step % 9], new int[] {before[1], now[1]});
			assertEquals("seconds left and gone", 99, now[2]);
			assertEquals("hundredths left and gone", 99, now[3]);
			before = now;
		}
		Phone.timeOut();
		assertArrayEquals("stopped, timed 99''99", new int[] {0, 99, 99},
			new int[] {clock()[0], GameCanvas.secondsGone[0], GameCanvas.hundredthsGone[0]});
	}

	@Test
	public void aRawSpriteFileSkipsWholeFramesBeforeTheFirst() throws Exception {
		// a path that ends neither in png nor in "." is read as raw frames of 3 bits a pixel
		PngSprite sprite = new PngSprite();
		sprite.path = "/trayectorias.try";
		sprite.frameWidth = 8;
		sprite.frameHeight = 8;
		sprite.count = 1;
		sprite.firstFrame = 2;
		sprite.loadAll();
		byte[] file = new byte[72];
		new DataInputStream(RulesTest.class.getResourceAsStream(sprite.path)).readFully(file);
		assertArrayEquals(Arrays.copyOfRange(file, 48, 72), sprite.idat[0]);
	}

	/** The hundredths left on the clock (99 to the second, as the game counts), the fifths carried,
	 * the seconds left and gone, and the hundredths left and gone, seen between two ticks. */
	private static int[] clock() {
		synchronized (Phone.current()) {
			return new int[] {GameCanvas.secondsLeft[0] * 99 + GameCanvas.hundredthsLeft[0], GameCanvas.tickAccum,
				GameCanvas.secondsLeft[0] + GameCanvas.secondsGone[0], GameCanvas.hundredthsLeft[0] + GameCanvas.hundredthsGone[0]};
		}
	}
}
