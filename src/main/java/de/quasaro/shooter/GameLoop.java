/*
 * Runs a game session on its own thread. Each 125 ms tick, run calls updateGame to advance a state
 * machine through stage intro, scrolling play, stage result and the final screens, then repaints
 * the canvas; GameCanvas.paint delegates back to paintGame. Key presses arrive on the UI thread.
 * On FIRE, keyPressed calls checkHits, and it always passes the game action to the crosshair.
 * checkHits and updateGame both lock this object because they share score, ammo and the target
 * lists. startStage resets the per-stage counters and rebuilds the lists. The flags trainingDone,
 * stageEnded and showingIntro pick the branch that both paintGame and updateGame take. start
 * launches the loop and stop ends it at its next check.
 */
package de.quasaro.shooter;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoop implements Runnable, GameEngine {

	private final D12Shooter app;
	private final Canvas canvas;
	private final Crosshair crosshair;
	private final Vector enemies = new Vector();
	private final Vector drones = new Vector();
	private final Vector bonuses = new Vector();
	/**
	 * Ammo-refill and slow-down pickups. They are built in the constructor rather than by
	 * startStage, so they survive stage changes and are only reset when an intro ends.
	 */
	private static Pickup reloadPickup;
	private static Pickup pillPickup;
	/**
	 * Set to 700 each time a stage background loads. updateGame keeps scrolling while scrolled <=
	 * stageLength - top, so with top 0 it scrolls 701 ticks, about 88 s at 125 ms per tick, before
	 * ending the stage.
	 */
	private int stageLength;
	private static final Random random = new Random(System.currentTimeMillis());
	/**
	 * Set when the run is over: by startStage(4) after stage 3 is passed, or by updateGame after a
	 * failed stage. It then takes priority over every other state.
	 */
	private boolean trainingDone;
	private boolean endImage;
	private boolean resultShown;
	private boolean showingIntro;
	private boolean stageEnded;
	/**
	 * One-shot guard so each intro or result clip plays once. The result branch clears it, and it
	 * is rearmed when an intro ends.
	 */
	private boolean resultSoundPending;
	private boolean slowed;
	private boolean ready;
	private boolean paused;
	private Image stageImage = null;
	private short stage = 1;
	private int scrollX;
	private int scrolled;
	private int score;
	private int minScore;
	private int ammo;
	private int maxAmmo;
	/**
	 * Counts ticks in the intro (21 ticks) and in the stage-result phase (41 ticks). startStage
	 * sets it back to 0.
	 */
	private int phaseTimer;
	private int trainingTimer;
	private int finishTimer;
	private int slowTimer;
	private int enemyCount;
	private int bonusCount;
	private int droneCount;
	/**
	 * run keeps looping only while this equals its own thread, so stop (null) or a later start
	 * ends an older loop.
	 */
	private volatile Thread thread = null;

	// non-negative random number
	public int nextRandom() {
		// The unsigned shift drops the sign bit, giving 0 to 2147483647. For example, -2 (all bits
		// set but the lowest) becomes 2147483647.
		return random.nextInt() >>> 1;
	}

	public GameLoop(D12Shooter app, Canvas canvas) {
		System.gc();
		this.app = app;
		this.canvas = canvas;
		showingIntro = false;
		crosshair = new Crosshair(this);
		reloadPickup = new Pickup(this, 0, GameGlobals.playfieldWidth,
				GameGlobals.top + GameGlobals.horizon, GameGlobals.top
						+ GameGlobals.playfieldHeight - 15, 2, 1);
		pillPickup = new Pickup(this, 0, GameGlobals.playfieldWidth,
				GameGlobals.top + GameGlobals.horizon, GameGlobals.top
						+ GameGlobals.playfieldHeight - 15, 2, 2);
		slowed = false;
		ready = false;
		// stage is 1 here, so the full-reset branch runs for a new game.
		startStage(stage);
	}

	public void startStage(int s) {
		// prepare this level's configuration
		switch (s) {
		case 1:
			trainingDone = false;
			endImage = false;
			resultShown = false;
			showingIntro = true;
			resultSoundPending = true;
			paused = false;
			score = 0;
			minScore = 250;
			maxAmmo = 10;
			stage = 1;
			enemyCount = 3;
			droneCount = 1;
			bonusCount = 2;
			break;
		case 2:
			minScore = 450;
			maxAmmo = 7;
			enemyCount = 3;
			droneCount = 2;
			bonusCount = 2;
			break;
		case 3:
			minScore = 700;
			maxAmmo = 5;
			enemyCount = 5;
			droneCount = 3;
			bonusCount = 3;
			break;
		case 4:
			// Put back to 1 so the background path below still names an existing stage image.
			stage = 1;
			trainingDone = true;
			break;
		}

		// load background image and prepare scene
		try {
			// For example, stage 2 on a 128-pixel playfield gives "/stage2_128.png".
			String path = "/stage" + stage + "_" + GameGlobals.playfieldHeight
					+ ".png";
			// The old image is released before decoding the new one, so both are never held in
			// memory at once.
			stageImage = null;
			System.gc();
			stageImage = Image.createImage(path);
			stageLength = 700;
		} catch (IOException e) {
		}

		phaseTimer = 0;
		trainingTimer = 0;
		finishTimer = 0;
		slowTimer = 0;

		// populate robots and items
		enemies.removeAllElements();
		drones.removeAllElements();
		bonuses.removeAllElements();
		for (int i = 0; i < droneCount; i++) {
			// The x range runs a tenth past the playfield width: with width 128 that is 128 +
			// 128/10 = 140. Drones pass true and enemies false; checkHits penalises drones and
			// rewards enemies.
			Robot drone = new Robot(this, 0, GameGlobals.playfieldWidth
					+ (GameGlobals.playfieldWidth * 1 / 10), 0
					+ GameGlobals.top + GameGlobals.horizon - 15,
					GameGlobals.top + GameGlobals.playfieldHeight - 25, 1, true);
			drones.addElement(drone);
		}
		for (int i = 0; i < enemyCount; i++) {
			Robot enemy = new Robot(this, 0, GameGlobals.playfieldWidth
					+ (GameGlobals.playfieldWidth * 1 / 10), 0
					+ GameGlobals.top + GameGlobals.horizon - 15,
					GameGlobals.top + GameGlobals.playfieldHeight - 25, 1, false);
			enemies.addElement(enemy);
		}
		for (int i = 0; i < bonusCount; i++) {
			Pickup bonus = new Pickup(this, 0, GameGlobals.playfieldWidth
					+ (GameGlobals.playfieldWidth * 1 / 10), 0 + GameGlobals.top
					+ 10, GameGlobals.top + GameGlobals.playfieldHeight
					- 15, 2, 0);
			bonuses.addElement(bonus);
		}

		// Ammo is refilled and scrolling restarts from the left for every stage, including passed
		// ones.
		ammo = maxAmmo;
		scrollX = 0;
		scrolled = 0;
		stageEnded = false;
	}

	// ------------------------------------------------------------------------

	boolean isIntro() {
		return showingIntro;
	}

	/**
	 * Screens are chosen in the same priority order as updateGame uses: finished state, then stage
	 * result, then intro, then the scrolling scene.
	 */
	public void paintGame(Graphics gr) {
		// ----- TRAINING -----------------------------------------------------
		if (trainingDone) {
			// end screen
			if (endImage) {
				gr.setColor(0x00FFFFFF);
				gr.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				// Centres the image vertically and clamps at 0, so a taller image starts at the
				// top. For example, canvas 208 and image 128 give an offset of 40. stageImage
				// holds the end image loaded by updateGame.
				int offsetImg = (canvas.getHeight() - stageImage.getHeight()) / 2;
				if (offsetImg < 0) {
					offsetImg = 0;
				}
				gr.drawImage(stageImage, canvas.getWidth() / 2, 0 + offsetImg,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				// training result
				gr.setColor(0x00000000);
				gr.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				gr.setFont(GameGlobals.font);
				gr.setColor(0x00FF0000);
				gr.drawString("TRAINING FINISHED", canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight(),
						Graphics.TOP | Graphics.HCENTER);

				gr.setColor(0x00FFFFFF);
				gr.drawString("SCORE: " + this.score,
						canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								+ GameGlobals.font.getHeight() + 4,
						Graphics.TOP | Graphics.HCENTER);
			}
		} else if (stageEnded) {
			// Pass or fail depends only on the stage threshold. In stage 2, for instance, 450
			// points passes and 440 fails.
			if (score >= minScore) {
				// stage result (didn't fail)
				System.gc();
				gr.setColor(0x00000000);
				gr.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				gr.setFont(GameGlobals.font);
				gr.setColor(0x00FF0000);
				if (stage == 1) {
					// The three text rows sit at h/2 - 3f + 4, h/2 - 2f + 8 and h/2 - f + 12. With
					// h = 128 and font height f = 14 that gives y = 26, 44 and 62.
					gr.drawString("You did it!", canvas.getWidth() / 2,
							canvas.getHeight() / 2 - GameGlobals.font.getHeight()
									* 3 + 4,
							Graphics.TOP | Graphics.HCENTER);
					gr.drawString("Get your gun, far", canvas.getWidth() / 2,
							canvas.getHeight() / 2 - GameGlobals.font.getHeight()
									* 2 + 8,
							Graphics.TOP | Graphics.HCENTER);
					gr.drawString("more way to go.", canvas.getWidth() / 2,
							canvas.getHeight() / 2 - GameGlobals.font.getHeight()
									+ 12,
							Graphics.TOP | Graphics.HCENTER);
				} else if (stage == 2) {
					gr.drawString("Nice job!", canvas.getWidth() / 2,
							canvas.getHeight() / 2 - GameGlobals.font.getHeight()
									* 3 + 4,
							Graphics.TOP | Graphics.HCENTER);
					gr.drawString("Keep on going!",
							canvas.getWidth() / 2,
							canvas.getHeight() / 2
									- GameGlobals.font.getHeight() * 2 + 8,
							Graphics.TOP | Graphics.HCENTER);
				} else if (stage == 3) {
					gr.drawString("Yeah baby -",
							canvas.getWidth() / 2,
							canvas.getHeight() / 2 - GameGlobals.font.getHeight()
									* 3 + 4,
							Graphics.TOP | Graphics.HCENTER);
					gr.drawString("you did it!",
							canvas.getWidth() / 2,
							canvas.getHeight() / 2
									- GameGlobals.font.getHeight() * 2 + 8,
							Graphics.TOP | Graphics.HCENTER);
					gr.drawString("Congratulations!",
							canvas.getWidth() / 2,
							canvas.getHeight() / 2 - GameGlobals.font.getHeight()
									+ 12,
							Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				// stage result (failed)
				System.gc();
				gr.setColor(0x00000000);
				gr.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				gr.setFont(GameGlobals.font);
				gr.setColor(0x00FF0000);
				gr.drawString("Punk!", canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								* 3 + 4,
						Graphics.TOP | Graphics.HCENTER);
				gr.drawString("You messed it up.",
						canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								* 2 + 8,
						Graphics.TOP | Graphics.HCENTER);
				gr.drawString("Get out of here!", canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								+ 12,
						Graphics.TOP | Graphics.HCENTER);

				// updateGame plays the same clip for a failed stage and clears the same flag, so
				// whichever runs first starts it and the other skips.
				if (resultSoundPending) {
					resultSoundPending = false;
					GameGlobals.sound.suspend();
					GameGlobals.sound.play(3, 1);
				}
			}
		} else {
			if (showingIntro) {
				// level intro
				System.gc();
				gr.setColor(0x00000000);
				gr.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				gr.setFont(GameGlobals.font);
				gr.setColor(0x00FF0000);
				gr.drawString("STAGE " + stage,
						canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								* 3 + 4,
						Graphics.TOP | Graphics.HCENTER);
				gr.setColor(0x00FFFFFF);
				gr.drawString("Get Ready!", canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								* 2 + 8,
						Graphics.TOP | Graphics.HCENTER);
				gr.drawString("min. score: " + minScore,
						canvas.getWidth() / 2,
						canvas.getHeight() / 2 - GameGlobals.font.getHeight()
								+ 12,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				// game
				drawScene(gr);
			}
		}
	}

	// ------------------------------------------------------------------------

	private void drawBackground(Graphics g) {
		// The strip is drawn twice side by side, shifted left by scrollX, so the second copy fills
		// the gap as the first moves out. With a 300-pixel image at scrollX 50, the copies start
		// at -50 and 250.
		g.setColor(0x00000000);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(stageImage, -scrollX, 0 + GameGlobals.top,
				Graphics.LEFT | Graphics.TOP);
		// repeat
		g.drawImage(stageImage, -scrollX + stageImage.getWidth(), 0
				+ GameGlobals.top, Graphics.LEFT | Graphics.TOP);
	}

	private void drawHud(Graphics g) {
		// HUD
		g.setFont(GameGlobals.font);
		if (stage == 3) {
			g.setColor(0x00000000);
		} else {
			g.setColor(0x00FFFFFF);
		}
		// score
		g.drawString("Score: " + score,
				canvas.getWidth() - 2,
				2 + GameGlobals.top,
				Graphics.TOP | Graphics.RIGHT);

		// ammo
		if (ammo > 0) {
			// Bullets are drawn right to left from the bottom-right corner, 4 pixels apart. Each
			// is 11 pixels tall: a 1x2 tip, a 3x3 copper band and a 3x6 black body. With 10
			// rounds, bx runs 2, 6, up to 38.
			int bx = 2;
			int by = 2 + GameGlobals.top;
			for (int i = 0; i < ammo; i++) {
				// copper
				g.setColor(0x008B4B00);
				g.fillRect(canvas.getWidth() - bx, canvas.getHeight() - by
						- 11, 1, 2);
				g.fillRect(canvas.getWidth() - bx - 1, canvas.getHeight() - by
						- 9, 3, 3);

				// bullet
				g.setColor(0x00000000);
				g.fillRect(canvas.getWidth() - bx - 1, canvas.getHeight() - by
						- 6, 3, 6);

				bx += 4;
			}
		} else {
			// reload message
			g.setColor(0x00FF0000);
			g.drawString("RELOAD!!",
					canvas.getWidth() - 2,
					canvas.getHeight() - 2,
					Graphics.BOTTOM | Graphics.RIGHT);
		}

		// crosshair
		crosshair.draw(g);
	}

	private void drawScene(Graphics g) {
		// Order sets overlap: background first, then robots, drones, bonuses and the two pickups,
		// with the HUD and crosshair last on top.
		drawBackground(g);

		// game objects
		for (int i = 0; i < enemies.size(); i++) {
			((Robot) enemies.elementAt(i)).paint(g);
		}
		for (int i = 0; i < drones.size(); i++) {
			((Robot) drones.elementAt(i)).paint(g);
		}
		for (int i = 0; i < bonuses.size(); i++) {
			((Pickup) bonuses.elementAt(i)).paint(g);
		}

		reloadPickup.paint(g);

		pillPickup.paint(g);

		drawHud(g);
	}

	// ------------------------------------------------------------------------

	// Synchronized with checkHits, which runs on the key thread and changes the same score, ammo
	// and targets.
	private synchronized void updateGame() {
		// ----- TRAINING ---------------------------------------------------
		if (trainingDone) {
			// show "training finished" screen
			if (trainingTimer <= 20) {
				// The score screen shows for 21 ticks. On the 22nd tick the code branches to the
				// end image or straight back to the menu.
				trainingTimer++;
			} else {
				if (score >= minScore) {
					// The end image is loaded only on the first tick of this phase. It replaces
					// stageImage, which paintGame then draws. After 29 more ticks, about 3.6 s,
					// high-score entry starts.
					if (!endImage) {
						// show "end" image
						try {
							stageImage = null;
							System.gc();
							stageImage = Image.createImage("/splashend.png");
						} catch (IOException e) {
						}
					}
					endImage = true;
					if (finishTimer <= 28) {
						finishTimer++;
					} else {
						// The loop is stopped before handing over, so no later tick starts
						// high-score entry again.
						stop();
						app.showHighScoreEntry(score);
					}
				} else {
					// Stops the loop like the success path, so no later tick calls showMenu again.
					stop();
					app.showMenu(); // immediately escape to main menu
				}
			}
			// ----- game -------------------------------------------------------
		} else if (stageEnded) {
			// The clip depends on the stage and outcome. Stage 1 always plays its own clip.
			// Passing stage 2 plays a different clip from passing stage 3, and any failure plays
			// the failure clip.
			if (resultSoundPending) {
				resultSoundPending = false;
				if (stage == 1) {
					GameGlobals.sound.suspend();
					GameGlobals.sound.play(2, 2);
				} else {
					GameGlobals.sound.suspend();
					if (score >= minScore) {
						if (stage < 3) {
							GameGlobals.sound.play(2, 1);
						} else {
							GameGlobals.sound.play(4, 1);
						}
					} else {
						GameGlobals.sound.play(3, 1);
					}
				}
			}
			// wait for sound/animation to finish
			if (phaseTimer <= 40) {
				phaseTimer++;
				// Pickups stay inactive for the whole result phase, so none can be shot during it.
				reloadPickup.setActive(false);
				pillPickup.setActive(false);
			} else {
				// After passing stage 3, startStage(4) sets trainingDone, and minScore stays 700,
				// so the finished branch takes the end-image path. A failed stage sets
				// trainingDone with score below minScore, which leads back to the menu.
				if (score >= minScore) {
					phaseTimer = 0;
					stage++;
					startStage(stage);
					// Set here because startStage only raises the intro flag for stage 1.
					showingIntro = true;
				} else {
					trainingDone = true;
				}
			}
		} else {
			if (!showingIntro) {
				if (slowed) {
					// The slow-down lasts 17 ticks. On the 18th tick, about 2.25 s after the pill,
					// the crosshair speed goes back to 3.
					if (slowTimer <= 16) {
						slowTimer++;
					} else {
						slowed = false;
						slowTimer = 0;
						crosshair.setSpeed(3);
					}
				}
				// move the crosshair
				crosshair.update();
				// and the scene scrolls until the stage length is reached
				if (scrolled <= stageLength - GameGlobals.top) {
					scrollX++;
					scrolled++;
					// Wraps scrollX once it reaches the image width. With a 256-pixel image, 256
					// becomes 0. scrolled keeps counting toward stageLength.
					if (scrollX / stageImage.getWidth() >= 1) {
						scrollX = 0;
					}
				} else {
					// Objects are still updated on this tick; the result branch takes over on the
					// next one.
					stageEnded = true;
				}

				// update all game objects
				for (int i = 0; i < enemies.size(); i++) {
					((Robot) enemies.elementAt(i)).update();
				}
				for (int i = 0; i < drones.size(); i++) {
					((Robot) drones.elementAt(i)).update();
				}
				for (int i = 0; i < bonuses.size(); i++) {
					((Pickup) bonuses.elementAt(i)).update();
				}

				reloadPickup.update();

				pillPickup.update();

			} else {
				// Only the stage 1 intro plays a clip. For later stages the result branch has
				// already cleared the flag.
				if (resultSoundPending && stage == 1) {
					resultSoundPending = false;
					GameGlobals.sound.suspend();
					GameGlobals.sound.play(2, 1);
				}

				// wait for sound/animation to finish
				if (phaseTimer <= 20) {
					phaseTimer++;
				} else {
					// and leave the intro
					resultSoundPending = true;
					showingIntro = false;
					GameGlobals.sound.resume();

					// reset targets
					reloadPickup.reset();
					pillPickup.reset();
				}
			}
		}
	}

	/**
	 * Called on FIRE. The crosshair's centre is tested against each target with a 3-pixel margin.
	 * Robots and drones need the whole 7-pixel-wide box inside. Bonuses, the blue pill and the
	 * bullets only test the point 3 pixels up and left of the centre.
	 */
	public synchronized void checkHits() {
		// Hits only count while ammo is left. The reload check further down runs even with an
		// empty gun.
		if (ammo > 0) {
			// did shooter hit a robot?
			for (int i = 0; i < enemies.size(); i++) {
				Robot e = (Robot) enemies.elementAt(i);

				// did he hit it directly?
				if (e.isMoving()
						&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) >= e
								.getX())
						&& (((crosshair.getX() + (crosshair.getWidth() / 2)) + 3) <= (e
								.getX() + e.getWidth()))
						&& ((((crosshair.getY() + (crosshair.getHeight() / 2)) - 3) >= e
								.getY())
								&& (((crosshair.getY() + (crosshair
										.getHeight() / 2)) + 3) < e.getY()
										+ e.getHeight()))) {
					// HIT !
					score += 10;
					e.reset();
				}
			}
			for (int i = 0; i < drones.size(); i++) {
				Robot d = (Robot) drones.elementAt(i);

				// did he hit it directly?
				if (d.isMoving()
						&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) >= d
								.getX())
						&& (((crosshair.getX() + (crosshair.getWidth() / 2)) + 3) <= (d
								.getX() + d.getWidth()))
						&& ((((crosshair.getY() + (crosshair.getHeight() / 2)) - 3) >= d
								.getY())
								&& (((crosshair.getY() + (crosshair
										.getHeight() / 2)) + 3) < d.getY()
										+ d.getHeight()))) {
					// HIT !
					if (score - 20 >= 0) {
						score -= 20;
					} else {
						score = 0;
					}
					d.reset();
				}
			}

			// did shooter hit a bonus?
			for (int i = 0; i < bonuses.size(); i++) {
				Pickup b = (Pickup) bonuses.elementAt(i);
				// Only the point (centre x - 3, centre y - 3) is tested, inclusive on the right
				// and exclusive at the bottom. It is not the full 7-pixel box used for robots.
				if (b.isActive()
						&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) >= b
								.getX())
						&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) <= (b
								.getX() + b.getWidth()))
						&& ((((crosshair.getY() + (crosshair.getHeight() / 2)) - 3) >= b
								.getY())
								&& (((crosshair.getY() + (crosshair
										.getHeight() / 2)) - 3) < b.getY()
										+ b.getHeight()))) {
					// HIT !
					score += 25;
					b.reset();
				}
			}

			// did he shoot the blue pill?
			if (pillPickup.isActive()
					&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) >= pillPickup
							.getX())
					&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) <= (pillPickup
							.getX() + pillPickup.getWidth()))
					&& ((((crosshair.getY() + (crosshair.getHeight() / 2)) - 3) >= pillPickup
							.getY())
							&& (((crosshair.getY() + (crosshair
									.getHeight() / 2)) - 3) < pillPickup
									.getY()
									+ pillPickup.getHeight()))) {
				// HIT !
				crosshair.setSpeed(1);
				slowed = true;
				pillPickup.reset();
			}

			// shoot ammo
			ammo--;
			if (!showingIntro && !stageEnded) {
				GameGlobals.sound.suspend();
				GameGlobals.sound.play(5, 1);
			}
		} // else : no ammo!

		// did he shoot the bullets?
		if (reloadPickup.isActive()
				&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) >= reloadPickup
						.getX())
				&& (((crosshair.getX() + (crosshair.getWidth() / 2)) - 3) <= (reloadPickup
						.getX() + reloadPickup.getWidth()))
				&& ((((crosshair.getY() + (crosshair.getHeight() / 2)) - 3) >= reloadPickup
						.getY())
						&& (((crosshair.getY() + (crosshair.getHeight() / 2)) - 3) < reloadPickup
								.getY()
								+ reloadPickup.getHeight()))) {
			// HIT !
			ammo = maxAmmo;
			GameGlobals.sound.play(6, 1);
			reloadPickup.reset();
		}
	}

	// ------------------------------------------------------------------------

	public void keyPressed(int keyCode) {
		// Called on the UI thread; GameCanvas forwards presses only when no intro is showing. Hits
		// are checked before the crosshair sees the action.
		int action = canvas.getGameAction(keyCode);
		if (action == Canvas.FIRE) {
			checkHits();
		}
		crosshair.setControl(action, true);
	}

	public void keyReleased(int keyCode) {
		int action = canvas.getGameAction(keyCode);
		crosshair.setControl(action, false);
	}

	public void subtractScore(int cost) {
		// Clamps at 0: a score of 5 with cost 10 becomes 0.
		if (score - cost >= 0) {
			score -= cost;
		} else {
			score = 0;
		}
	}

	public int getScore() {
		return score;
	}

	// ------------------------------------------------------------------------

	public void run() {
		long time;

		// The thread is captured once, so replacing or clearing the thread field ends this loop at
		// its next check.
		final Thread theThread = Thread.currentThread();
		try {
			while (theThread == thread) { // main loop construct

				time = System.currentTimeMillis();

				// A paused game holds; startStage(1) clears the flag for the next game.
				if (!paused) {
					// A paused game skips updates but keeps repainting.
					updateGame();
				}

				// Painting is skipped while another screen is shown. serviceRepaints makes the
				// paint finish inside this tick, so the timing below includes drawing.
				if (canvas.isShown()) {
					canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
					canvas.serviceRepaints();
				}

				time = System.currentTimeMillis() - time;

				// Each tick targets 125 ms: if update and paint took 30 ms, it waits 95 ms. wait
				// releases this object's lock, so checkHits can run during the pause.
				if (time < 125) {
					synchronized (this) {
						wait(125 - time);
					}
				} else {
					Thread.yield(); // enough of a delay
				}
			}
		} catch (InterruptedException e) {
		}
	}

	public synchronized void start() {
		System.gc();
		// Replaces the thread field, so an older loop exits at its next check.
		thread = new Thread(this);
		thread.start();
	}

	public synchronized void stop() {
		// The running loop exits after its current wait, up to 125 ms later.
		thread = null;
	}

	public void pause() {
		synchronized (this) {
			paused = true;
		}
	}

	public Canvas getCanvas() {
		return canvas;
	}
}
