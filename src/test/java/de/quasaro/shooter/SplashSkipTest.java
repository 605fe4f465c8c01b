package de.quasaro.shooter;

import static de.quasaro.shooter.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: any key on the splash skips to the menu (a JVM of its own, for a fresh splash). */
public class SplashSkipTest {

	@Test
	public void keyOnTheSplashGoesStraightToTheMenu() throws Exception {
		start();
		SplashCanvas splash = (SplashCanvas) current();
		// Phase 1 is the first text; StartTest shows phase 2 is the second text and phase 3 the
		// image.
		assertEquals(1, getInt(splash, "phase"));
		// LEFT rather than FIRE shows that any key skips.
		press(Canvas.LEFT);
		waitFor(MenuCanvas.class, 500);
		assertNull("the splash's thread is stopped", get(splash, "thread"));
		assertNull("the splash tune is released", get(GameGlobals.sound, "splashPlayer"));
		// a key during the tick that ends phase 1 releases the tune before that tick starts it
		GameGlobals.sound.play(1, 1);
	}
}
