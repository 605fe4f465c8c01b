package de.quasaro.shooter;

import javax.microedition.lcdui.Canvas;

/**
 * What the crosshair, robots and pickups ask of the game that runs them: GameLoop, or the earlier
 * StageRunner.
 */
public interface GameEngine {

	public Canvas getCanvas();

	/**
	 * GameLoop returns values from 0 to Integer.MAX_VALUE.
	 */
	public int nextRandom();

	public int getScore();

	public void subtractScore(int cost);
}
