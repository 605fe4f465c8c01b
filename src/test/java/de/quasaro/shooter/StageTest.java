/*
 * Plays stages in two ways. Some run the loop live. Others halt it and call updateGame by
 * reflection, so a test can put robots, drones, bonuses and pickups under the crosshair and step
 * the game one tick at a time. The MIDlet starts once with its sound players wrapped, so cues
 * shows which tunes a test plays. Every test starts a new game and halts it afterwards.
 */
package de.quasaro.shooter;

import static de.quasaro.shooter.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 4 and 5: playing a stage, its result, and finishing the game. */
public class StageTest {

	private static D12Shooter midlet;
	private GameLoop engine;
	private Crosshair crosshair;

	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = startToMenu();
		recordSounds();
	}

	@Before
	public void startGame() throws Exception {
		engine = newGame(midlet);
		crosshair = (Crosshair) get(engine, "crosshair");
	}

	@After
	public void stopGame() throws Exception {
		halt(engine);
	}

	/** Stops the loop and ends the intro as the loop does; robots and pickups wait off the playfield. */
	private void drive() throws Exception {
		// The loop is halted before any field is set, so its thread cannot move things meanwhile.
		// Clearing cues leaves only the test's own sounds.
		halt(engine);
		cues.clear();
		set(engine, "showingIntro", false);
		set(engine, "resultSoundPending", true);
		pickup("reloadPickup").setActive(false);
		pickup("pillPickup").setActive(false);
	}

	private Pickup pickup(String name) throws Exception {
		// The pickups are static fields of GameLoop, so they are read with a null target.
		return (Pickup) field(GameLoop.class, name).get(null);
	}

	private Object first(String list) throws Exception {
		return ((Vector) get(engine, list)).elementAt(0);
	}

	/** Puts a robot or pickup at the given offset from the crosshair's centre. */
	private void aimAt(Object target, int dx, int dy, String activeFlag) throws Exception {
		set(target, "x", crosshair.getX() + crosshair.getWidth() / 2 - dx);
		set(target, "y", crosshair.getY() + crosshair.getHeight() / 2 - dy);
		set(target, activeFlag, true);
	}

	/**
	 * Each call runs one game step on the test thread, which needs the loop halted.
	 */
	private void tick(int times) throws Exception {
		for (int i = 0; i < times; i++) {
			call(engine, "updateGame");
		}
	}

	/** Ends the stage's scroll with the given score and runs the loop again. */
	private void endStage(int score) throws Exception {
		drive();
		set(engine, "score", score);
		set(engine, "scrolled", getInt(engine, "stageLength"));
		engine.start();
	}

	@Test
	public void playingAStage() throws Exception {
		assertTrue(engine.isIntro());
		int x = crosshair.getX();
		// towards the middle, wherever an earlier test left the crosshair
		int move = x < GameGlobals.playfieldWidth / 2 ? Canvas.RIGHT : Canvas.LEFT;
		press(move);
		press(Canvas.FIRE);
		assertEquals("keys are ignored during the intro", x, crosshair.getX());
		assertEquals(10, getInt(engine, "ammo"));

		waitUntil(() -> !engine.isIntro(), 4000, "the end of the intro");
		press(Canvas.FIRE);
		assertEquals(9, getInt(engine, "ammo"));
		assertTrue(cues.contains("shotPlayer"));
		press(move);
		// A press moves the crosshair at least 3 pixels, the normal speed seen in the pill test.
		assertTrue("the crosshair moves", Math.abs(crosshair.getX() - x) >= 3);
		waitUntil(() -> getInt(engine, "scrolled") > 2, 2000, "the stage to scroll");
	}

	@Test
	public void hitsScoreAndEachShotUsesOneRound() throws Exception {
		drive();
		// The target's x and y are the crosshair's centre minus dx and dy, so the centre falls 5
		// right of the target's left and 10 below its top. The expected score then runs: robot +10
		// gives 10, drone -20 is held at 0, and bonus +25 gives 25.
		aimAt(first("enemies"), 5, 10, "moving");
		press(Canvas.FIRE);
		assertEquals(10, engine.getScore());
		assertFalse("a hit robot starts over", ((Robot) first("enemies")).isMoving());

		aimAt(first("drones"), 5, 10, "moving");
		press(Canvas.FIRE);
		assertEquals("a drone takes 20 but never below 0", 0, engine.getScore());

		aimAt(first("bonuses"), 5, 5, "active");
		press(Canvas.FIRE);
		assertEquals(25, engine.getScore());

		press(Canvas.FIRE);
		assertEquals("a miss scores nothing", 25, engine.getScore());
		// Four shots, the miss included, take the magazine from 10 to 6.
		assertEquals(6, getInt(engine, "ammo"));
	}

	@Test
	public void emptyMagazineFiresNothingUntilTheBulletsRefillIt() throws Exception {
		drive();
		set(engine, "ammo", 0);
		aimAt(first("enemies"), 5, 10, "moving");
		press(Canvas.FIRE);
		assertEquals(0, engine.getScore());
		assertEquals(0, getInt(engine, "ammo"));
		// With no rounds, FIRE plays no sound at all, not even the shot.
		assertEquals(Collections.emptyList(), cues);

		aimAt(pickup("reloadPickup"), 5, 5, "active");
		// The reload pickup can still be shot from an empty magazine. It refills the magazine to
		// 10 and plays only its own sound.
		press(Canvas.FIRE);
		assertEquals(10, getInt(engine, "ammo"));
		assertEquals(Collections.singletonList("reloadPlayer"), cues);
	}

	@Test
	public void bluePillSlowsTheCrosshairForAWhile() throws Exception {
		drive();
		aimAt(pickup("pillPickup"), 5, 5, "active");
		// The pill sets speed 1, which lasts 17 ticks and goes back to 3 on the 18th.
		press(Canvas.FIRE);
		assertEquals(1, getInt(crosshair, "speed"));
		tick(17);
		assertEquals(1, getInt(crosshair, "speed"));
		tick(1);
		assertEquals(3, getInt(crosshair, "speed"));
	}

	@Test
	public void unarmedRobotWalkingOffTheLeftEdgeCostsTen() throws Exception {
		drive();
		set(engine, "score", 30);
		// Both robots are put past the left edge with no delay. Only the one in enemies costs
		// anything, taking 30 to 20.
		for (String list : Arrays.asList("enemies", "drones")) {
			set(first(list), "delay", 0);
			set(first(list), "x", -10);
		}
		tick(1);
		assertEquals("only the unarmed robot costs", 20, engine.getScore());
	}

	@Test
	public void crosshairStaysInsideThePlayfield() throws Exception {
		drive();
		// Holding two keys for 100 ticks drives the crosshair into the top-left corner, then the
		// bottom-right. x is checked against the playfield's sides, and the centre's y against its
		// top and height.
		int[][] moves = { { Canvas.LEFT, Canvas.UP }, { Canvas.RIGHT, Canvas.DOWN } };
		for (int[] move : moves) {
			key(move[0], true);
			key(move[1], true);
			tick(100);
			key(move[0], false);
			key(move[1], false);
			int centreY = crosshair.getY() + crosshair.getHeight() / 2;
			assertTrue(crosshair.getX() >= 0);
			assertTrue(crosshair.getX() + crosshair.getWidth() < GameGlobals.playfieldWidth);
			assertTrue(centreY >= GameGlobals.top);
			assertTrue(centreY < GameGlobals.top + GameGlobals.playfieldHeight);
		}
		assertTrue("the crosshair reached the right", crosshair.getX() > GameGlobals.playfieldWidth - 25);
	}

	@Test
	public void passStartsTheNextStage() throws Exception {
		// 250 passes stage 1. Stage 2 then asks for 450 and gives 7 rounds, the score carries
		// over, and only the winner tune plays.
		endStage(250);
		waitUntil(() -> getInt(engine, "stage") == 2 && engine.isIntro(), 8000, "stage 2's intro");
		assertEquals(450, getInt(engine, "minScore"));
		assertEquals(7, getInt(engine, "ammo"));
		assertEquals(250, engine.getScore());
		assertEquals(Collections.singletonList("winnerPlayer"), cues);
	}

	@Test
	public void failEndsInTheMenuWhoseEntriesStillOpen() throws Exception {
		// 240 fails where 250 passes, so training ends and the game returns to the menu.
		endStage(240);
		waitUntil(() -> (Boolean) get(engine, "trainingDone"), 8000, "TRAINING FINISHED");
		MenuCanvas menu = waitFor(MenuCanvas.class, 5000);
		assertTrue(cues.contains("loserPlayer"));
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor(TextPopup.class, 1000);
		// The half-second wait checks that nothing from the game's end takes the screen back from
		// the popup.
		Thread.sleep(500);
		assertTrue("Instructions stay open", current() instanceof TextPopup);
		assertFalse(menu.isShown());
	}

	@Test
	public void passingStageThreeFinishesTheGameWithTheHighScoreEntry() throws Exception {
		// With stage set to 3 and that stage started, endStage ends the last stage. 700 passes it,
		// so the high score entry opens with 700 and only the all-stages tune plays.
		halt(engine);
		set(engine, "stage", (short) 3);
		engine.startStage(3);
		endStage(700);
		waitUntil(() -> (Boolean) get(engine, "trainingDone"), 8000, "TRAINING FINISHED");
		waitUntil(() -> (Boolean) get(engine, "endImage"), 5000, "the end image");
		HighScoreEntry entry = waitFor(HighScoreEntry.class, 6000);
		assertEquals(700, getInt(entry, "score"));
		assertEquals(Collections.singletonList("winnerAllPlayer"), cues);
	}
}
