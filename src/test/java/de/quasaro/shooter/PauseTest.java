/*
 * Pauses the MIDlet during a running stage and checks that score, scroll, timers and a robot all
 * hold still for 750 ms. It then resumes the MIDlet and expects the splash and the menu. The new
 * game from there must start at stage 1 with no score and an intro, then scroll.
 */
package de.quasaro.shooter;

import static de.quasaro.shooter.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: the host pauses a running stage, then resumes the MIDlet. */
public class PauseTest {

	/** Score, scroll, timers and the first robot's position. */
	private static List<Object> snapshot(GameLoop engine) throws Exception {
		// Two snapshots that match show the loop has stopped advancing the game.
		Object robot = ((Vector) get(engine, "enemies")).elementAt(0);
		return Arrays.asList(engine.getScore(), get(engine, "scrolled"), get(engine, "scrollX"),
				get(engine, "phaseTimer"), get(engine, "slowTimer"), get(robot, "delay"), get(robot, "x"));
	}

	@Test
	public void pausedStageHoldsAndResumeLeadsToANewGame() throws Exception {
		D12Shooter midlet = startToMenu();
		GameLoop engine = newGame(midlet);
		waitUntil(() -> !engine.isIntro(), 4000, "the end of the intro");
		set(engine, "score", 40);

		MIDletBridge.getMIDletAccess().pauseApp();
		// The short sleep lets a tick under way finish before the first snapshot.
		Thread.sleep(250);
		List<Object> held = snapshot(engine);
		Thread.sleep(750);
		assertEquals(held, snapshot(engine));

		// The engine checked is the one from before the pause, so the new game is expected to
		// reuse it. The score of 40 set earlier must come back as 0.
		MIDletBridge.getMIDletAccess().startApp();
		waitFor(SplashCanvas.class, 1000);
		press(Canvas.FIRE);
		waitFor(MenuCanvas.class, 1000);
		newGame(midlet);
		assertEquals(1, getInt(engine, "stage"));
		assertEquals(0, engine.getScore());
		assertTrue(engine.isIntro());
		waitUntil(() -> getInt(engine, "scrolled") > 0, 5000, "the new stage to scroll");
	}
}
