/*
 * Full-screen canvas that passes paints and key events on to the GameLoop set by handle. handle
 * must be called before any key or paint event. Key presses are dropped while the stage intro
 * shows.
 */
package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements GameListener {

	private GameLoop controller = null;

	public GameCanvas() {
	}

	public void handle(GameLoop controller) {
		this.controller = controller;
	}

	// ------ key and paint handlers ------------------------------------------

	public void keyPressed(int keyCode) {
		if (!controller.isIntro()) {
			controller.keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		// ignore the soft keys
		if (keyCode != -6 && keyCode != -7
				&& keyCode != -5) {
			controller.keyReleased(keyCode);
		}
	}

	protected void paint(Graphics gr) {
		controller.paintGame(gr);
	}

}
