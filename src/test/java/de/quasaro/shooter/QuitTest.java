package de.quasaro.shooter;

import static de.quasaro.shooter.Emulator.*;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: Quit stops the game loop and ends the MIDlet. */
public class QuitTest {

	@Test
	public void quitStopsTheLoopAndDestroysTheMidlet() throws Exception {
		D12Shooter midlet = startToMenu();
		GameLoop engine = newGame(midlet);
		// Kept before quitting, so the loop thread can still be joined afterwards.
		Thread loop = (Thread) get(engine, "thread");
		midlet.showMenu();
		MenuCanvas menu = waitFor(MenuCanvas.class, 1000);
		// Four DOWNs reach the last entry, Quit, from any entry, because the bar stops there.
		for (int i = 0; i < 4; i++) {
			press(Canvas.DOWN);
		}
		// no waiting for the event thread here: it ends with the MIDlet
		display().keyPressed(menu.getKeyCode(Canvas.FIRE));
		// The MIDlet's static instance is null once it has ended.
		waitUntil(() -> field(D12Shooter.class, "instance").get(null) == null, 3000, "the MIDlet's end");
		loop.join(1000);
		assertFalse(loop.isAlive());
	}
}
