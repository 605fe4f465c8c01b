/*
 * Drives the running MIDlet through the menu and the high score entry screen, then checks the
 * table's text and the names and scores that a fresh HighScores reads back. One MIDlet is started
 * for the whole class. Each test begins with the record store deleted, so it starts from the five
 * default rows.
 */
package de.quasaro.shooter;

import static de.quasaro.shooter.Emulator.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 and 7: entering a high score and the high score table. */
public class HighScoreTest {

	/**
	 * The table of an empty store is a leading newline, then five rows, each of a name padded to
	 * six characters and a score of at least four digits.
	 */
	private static final String NEW_TABLE = "\nD12   0000\nD12   0000\nD12   0000\nD12   0000\nD12   0000\n";

	private static D12Shooter midlet;

	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = startToMenu();
	}

	@Before
	public void newRecordStore() throws Exception {
		try {
			// The first test finds no store, so RecordStoreNotFoundException is expected there and
			// ignored.
			RecordStore.deleteRecordStore("d12scores");
		} catch (RecordStoreNotFoundException e) {
		}
	}

	/**
	 * The three DOWNs reach the high score entry only from Start, the top entry. The three UPs
	 * after closing the popup bring the bar back there for the next call.
	 */
	private String menuTable() throws Exception {
		midlet.showMenu();
		waitFor(MenuCanvas.class, 1000);
		for (int i = 0; i < 3; i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		String table = (String) get(waitFor(TextPopup.class, 1000), "text");
		press(Canvas.FIRE);
		waitFor(MenuCanvas.class, 1000);
		for (int i = 0; i < 3; i++) {
			press(Canvas.UP);
		}
		return table;
	}

	@Test
	public void tableShowsTheStoredRanks() throws Exception {
		assertEquals(NEW_TABLE, menuTable());
		new HighScores().addScore(75, "abc");
		new HighScores().addScore(12345, "xyz");
		// Names are stored upper-case. 75 is padded to 0075, while 12345 keeps its five digits.
		assertEquals("\nXYZ   12345\nABC   0075\nD12   0000\nD12   0000\nD12   0000\n", menuTable());
	}

	@Test
	public void enteringThreeLettersStoresTheScoreAtItsRank() throws Exception {
		new HighScores().addScore(200, "top");
		midlet.showHighScoreEntry(130);
		HighScoreEntry entry = waitFor(HighScoreEntry.class, 1000);
		press(Canvas.UP);
		press(Canvas.UP);
		press(Canvas.UP);
		// The first letter's index runs from 0 to 25 and wraps both ways: UP past 25 gives 0, and
		// DOWN from 0 gives 25.
		assertEquals("Z wraps to A", 0, getInt(entry, "firstLetter"));
		press(Canvas.DOWN);
		assertEquals("A wraps to Z", 25, getInt(entry, "firstLetter"));
		press(Canvas.LEFT);
		assertEquals(1, getInt(entry, "cursor"));
		for (int i = 0; i < 3; i++) {
			press(Canvas.RIGHT);
		}
		// From 1, three RIGHTs end at 3, so the cursor stops at its last position rather than
		// wrapping.
		assertEquals(3, getInt(entry, "cursor"));
		press(Canvas.DOWN);
		press(Canvas.LEFT);
		press(Canvas.UP);

		// The blink thread is taken before FIRE, while the entry is still on screen, so the test
		// can wait for it to end afterwards.
		Thread blink = (Thread) get(entry, "thread");
		press(Canvas.FIRE);
		TextPopup table = waitFor(TextPopup.class, 1000);
		blink.join(1000);
		assertFalse("the entry's blink thread ends", blink.isAlive());
		// 130 ranks below the earlier 200 and above the zero defaults.
		assertEquals("\nTOP   0200\nZYW   0130\nD12   0000\nD12   0000\nD12   0000\n", get(table, "text"));
		HighScores stored = new HighScores();
		assertArrayEquals(new String[] { "TOP", "ZYW", "D12", "D12", "D12" }, stored.names);
		assertArrayEquals(new int[] { 200, 130, 0, 0, 0 }, stored.scores);
	}

	@Test
	public void tiesRankAboveOlderScoresAndLowScoresAreDropped() throws Exception {
		// One HighScores adds all six scores, and a fresh one reads them back. The second 100
		// (ccc) ranks above the first (aaa). Once five places are taken, 10 and the defaults drop
		// out.
		HighScores scores = new HighScores();
		int[] points = { 100, 300, 100, 50, 60, 10 };
		String[] names = { "aaa", "bbb", "ccc", "ddd", "eee", "fff" };
		for (int i = 0; i < points.length; i++) {
			scores.addScore(points[i], names[i]);
		}
		HighScores stored = new HighScores();
		assertArrayEquals(new String[] { "BBB", "CCC", "AAA", "EEE", "DDD" }, stored.names);
		assertArrayEquals(new int[] { 300, 100, 100, 60, 50 }, stored.scores);
	}
}
