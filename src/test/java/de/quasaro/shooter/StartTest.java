/*
 * Starts the MIDlet in a fresh emulator and checks the screen layout that GameGlobals derives. It
 * then follows the splash through its three phases to the menu, expecting the splash tune to start
 * in phase 2.
 */
package de.quasaro.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashSequenceLaysOutTheScreenAndEndsInTheMenu() throws Exception {
		// The clock starts before the emulator, so the time measured covers the whole splash: 76
		// ticks of 125 ms is 9.5 s, above the 8 s checked.
		long started = System.currentTimeMillis();
		Emulator.start();
		Emulator.recordSounds();
		SplashCanvas splash = (SplashCanvas) Emulator.current();

		// the default device's full screen is 176 by 220: a centred 128-pixel playfield
		assertEquals(Arrays.asList(176, 220, 128, 46, 70, 6, 3),
				Arrays.asList(GameGlobals.playfieldWidth, GameGlobals.screenHeight, GameGlobals.playfieldHeight,
						GameGlobals.top, GameGlobals.horizon, GameGlobals.menuOffsetY,
						GameGlobals.menuOffsetX));

		Emulator.waitUntil(() -> Emulator.getInt(splash, "phase") == 2, 5000, "the second text");
		Emulator.waitUntil(() -> Emulator.cues.contains("splashPlayer"), 1000, "the splash tune");
		Emulator.waitUntil(() -> Emulator.getInt(splash, "phase") == 3, 5000, "the splash image");
		Emulator.waitFor(MenuCanvas.class, 8000);
		// title, text and image run about 76 ticks of 125 ms
		assertTrue(System.currentTimeMillis() - started > 8000);
	}
}
