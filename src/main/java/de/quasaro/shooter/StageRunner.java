/*
 * Runs one session of the shooter. A thread calls update about every 125 ms and repaints the
 * canvas. keyPressed and keyReleased pass game actions to the Crosshair and fire shots through
 * checkHits, and drawOverlay paints the screen chosen by the state flags. loadStage sets per-stage
 * limits and refills the Robot and Pickup vectors. update moves from intro to scrolling play to
 * the stage-end screen, then loads the next stage or sets trainingMode, which acts as the final
 * result state. update and checkHits share this object's lock, so a shot never interleaves with a
 * tick.
 */
package de.quasaro.shooter;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * Class StageRunner. Game logic of the stages and the training.
 */
public class StageRunner implements Runnable, GameEngine {

    /** Main MIDlet. */
    private final D12Shooter game;
    /** Canvas to draw on. */
    private final Canvas canvas;
    /** The player's object. */
    private final Crosshair player;
    /** Targets that give points. */
    private final Vector movingTargets = new Vector();
    /** Targets that cost points (traps). */
    private final Vector traps = new Vector();
    /** Coins vector. */
    private final Vector coins = new Vector();
    /** Pickup that refills the ammo. */
    private static Pickup reloadPickup;
    /** Pickup that slows the player for a while. */
    private static Pickup pillPickup;
    /** Number of pixels to walk. */
    private int stageLength;
    /** The random generator. */
    private static final Random random =
            new Random(System.currentTimeMillis());
    /** True if the training mode is on. */
    private boolean trainingMode;
    /** True if the end splash is being shown. */
    private boolean showingSplash;
    /** Reset when the first stage is loaded. */
    private boolean scoreChecked;
    /** True while the stage intro is shown. */
    private boolean inIntro;
    /** True if the stage ended. */
    private boolean stageEnded;
    /** True while the sound cue of the current phase is still to be played. */
    private boolean resultPending;
    /** True while the pill's slowdown lasts. */
    private boolean slowed;
    /** Reset on creation. */
    private boolean started;
    /** True if the game is paused. */
    private boolean paused;
    /** Background. */
    private Image background = null;
    /** Current stage. */
    private short stage = 1;
    /** Horizontal scroll offset of the background. */
    private int scrollX;
    /** Number of scroll steps done on this stage. */
    private int scrollSteps;
    /** User's score. */
    private int score;
    /** Score required to get on stage. */
    private int minScore;
    /** Current ammo. */
    private int ammo;
    /** Max. ammo. */
    private int maxAmmo;
    /** Time counter for the stage intro and the stage end. */
    private int introTimer;
    /** Time counter before the training result. */
    private int splashTimer;
    /** Time counter for the end splash. */
    private int endTimer;
    /** Time counter for the pill's slowdown. */
    private int slowTimer;
    /** Number of enemies. */
    private int enemyCount;
    /** Number of coins. */
    private int coinCount;
    /** Number of traps for the current stage. */
    private int trapCount;
    /** Thread or Runnable. */
    private volatile Thread thread = null;

    /**
     * StageRunner class constructor. Creates the player and the
     * pickups and loads the first stage.
     *
     * @param shooter main class object.
     * @param gameCanvas main canvas.
     */
    public StageRunner(D12Shooter shooter, Canvas gameCanvas) {
        System.gc();
        game = shooter;
        canvas = gameCanvas;
        // inIntro starts false here; loadStage(1) sets it true before the first tick.
        inIntro = false;
        player = new Crosshair(this);
        // Both pickups are static, so each new StageRunner replaces the ones a previous instance
        // built. They get the same numeric bounds and differ only in the last argument.
        reloadPickup = new Pickup(this, 0,
                GameGlobals.playfieldWidth, GameGlobals.top + GameGlobals.horizon,
                GameGlobals.top + GameGlobals.playfieldHeight - 15,
                2, 1);
        pillPickup = new Pickup(this, 0,
                GameGlobals.playfieldWidth, GameGlobals.top + GameGlobals.horizon,
                GameGlobals.top + GameGlobals.playfieldHeight - 15, 2, 2);
        slowed = false;
        started = false;
        // stage is still 1 at this point, so construction always begins a full game through
        // loadStage(1).
        loadStage(stage);
	}

    /**
     * Sets up the given stage (4 starts the training).
     * Puts the scrolling to the most left possible.
     * Resets timers.
     */
    public void loadStage(int stageNumber) {
        // Stage 1 resets score and the game flags. Stages 2 and 3 change only limits and counts,
        // so score and flags carry over while minScore rises from 250 to 450 to 700 against an
        // accumulating score. Stage 4 sets stage back to 1 and turns on trainingMode without
        // touching score or minScore.
        switch (stageNumber) {
            case 1: {
                trainingMode = false;
                showingSplash = false;
                scoreChecked = false;
                inIntro = true;
                resultPending = true;
                paused = false;
                score = 0;
                minScore = 250;
                maxAmmo = 10;
                stage = 1;
                enemyCount = 3;
                trapCount = 1;
                coinCount = 2;
                break;
            }
            case 2: {
                minScore = 450;
                maxAmmo = 7;
                enemyCount = 3;
                trapCount = 2;
                coinCount = 2;
                break;
            }
            case 3: {
                minScore = 700;
                maxAmmo = 5;
                enemyCount = 5;
                trapCount = 3;
                coinCount = 3;
                break;
            }
            case 4: {
                stage = 1;
                trainingMode = true;
                break;
            }
        }
        try {
            // The file name combines stage and playfield height, e.g. stage 2 with a 128-pixel
            // playfield loads /stage2_128.png. stageLength is set only when this load succeeds.
            String path = "/stage" + stage + "_" +
                    GameGlobals.playfieldHeight + ".png";
            // The old image is dropped and collected before the new one is decoded, so both images
            // are never held at once.
            background = null;
            System.gc();
            background = Image.createImage(path);
            stageLength = 700;
        } catch (IOException ex) {
        }
        introTimer = 0;
        splashTimer = 0;
        endTimer = 0;
        slowTimer = 0;
        // The vectors are emptied before they are refilled, so calling loadStage again never
        // accumulates targets.
        movingTargets.removeAllElements();
        traps.removeAllElements();
        coins.removeAllElements();

        // dynamic content
        for (int c = 0; c < trapCount; c++) {
            // Traps and enemies get identical bounds and differ only in the final flag. A
            // 128-pixel-wide playfield gives 128 + 128 * 1 / 10 = 140 for the second argument.
            Robot target = new Robot(this, 0,
                    GameGlobals.playfieldWidth + GameGlobals.playfieldWidth * 1 / 10,
                    0 + GameGlobals.top + GameGlobals.horizon - 15,
                    GameGlobals.top + GameGlobals.playfieldHeight - 25, 1, true);
            traps.addElement(target);
        }
        for (int c = 0; c < enemyCount; c++) {
            Robot target = new Robot(this, 0,
                    GameGlobals.playfieldWidth + GameGlobals.playfieldWidth * 1 / 10,
                    0 + GameGlobals.top + GameGlobals.horizon - 15,
                    GameGlobals.top + GameGlobals.playfieldHeight - 25, 1, false);
            movingTargets.addElement(target);
        }
        for (int c = 0; c < coinCount; c++) {
            Pickup item = new Pickup(this, 0,
                    GameGlobals.playfieldWidth + GameGlobals.playfieldWidth * 1 / 10,
                    0 + GameGlobals.top + 10,
                    GameGlobals.top + GameGlobals.playfieldHeight - 15, 2, 0);
            coins.addElement(item);
        }
        // Ammo is refilled and scrolling rewound here, so each stage starts with maxAmmo and the
        // background at its left edge.
        ammo = maxAmmo;
        scrollX = 0;
        scrollSteps = 0;
        stageEnded = false;
    }

    /**
     * Returns a new random digit.
     *
     * @return a random number.
     */
    public int nextRandom() {
        // positive number
        return random.nextInt() >>> 1;
    }

    // ----------------------- drawing
    boolean isInIntro() {
        return inIntro;
    }

    /**
     * Draws the game graphics.
     *
     * @param graphGlobal the Graphics instance.
     */
    public void drawOverlay(Graphics graphGlobal) {
        // The flags are checked in priority order: trainingMode, then stageEnded, then inIntro,
        // and only otherwise the playing world. A later flag is ignored while an earlier one is
        // set.
        if (trainingMode) {
            if (showingSplash) {
                graphGlobal.setColor(0xffffff);
                graphGlobal.fillRect(0, 0,
                        canvas.getWidth(), canvas.getHeight());
                // In the success splash, background holds the end image loaded by update. It is
                // centred vertically and clamped to 0 when it is taller than the canvas.
                int offsetY = (canvas.getHeight() - background.getHeight()) / 2;
                if (offsetY < 0) {
                    offsetY = 0;
                }
                graphGlobal.drawImage(background,
                        canvas.getWidth() / 2,
                        0 + offsetY,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                graphGlobal.setColor(0);
                graphGlobal.fillRect(0, 0,
                        canvas.getWidth(), canvas.getHeight());
                graphGlobal.setFont(GameGlobals.font);
                graphGlobal.setColor(0xff0000);
                graphGlobal.drawString("TRAINING FINISHED",
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - GameGlobals.font.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);
                graphGlobal.setColor(0xffffff);
                // The score row works out to canvas height / 2 + 4, just below the heading.
                graphGlobal.drawString("SCORE: " + score,
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - GameGlobals.font.getHeight()
                        + GameGlobals.font.getHeight() + 4,
                        Graphics.HCENTER | Graphics.TOP);
            }
            return;
        } else
        if (stageEnded) {
            if (score >= minScore) {
                System.gc();
                graphGlobal.setColor(0);
                graphGlobal.fillRect(0, 0,
                        canvas.getWidth(), canvas.getHeight());
                graphGlobal.setFont(GameGlobals.font);
                graphGlobal.setColor(0xff0000);
                // The three message rows sit at h/2 - 3f + 4, h/2 - 2f + 8 and h/2 - f + 12 for
                // font height f. With h = 128 and f = 12 that gives 32, 48 and 64, a pitch of f +
                // 4.
                if (stage == 1) {
                    graphGlobal.drawString("You did it!",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 3
                            + 4,
                            Graphics.HCENTER | Graphics.TOP);
                    graphGlobal.drawString("Get your gun, far",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 2
                            + 8,
                            Graphics.HCENTER | Graphics.TOP);
                    graphGlobal.drawString("more way to go.",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight()
                            + 12,
                            Graphics.HCENTER | Graphics.TOP);
                } else
                if (stage == 2) {
                    graphGlobal.drawString("Nice job!",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 3
                            + 4,
                            Graphics.HCENTER | Graphics.TOP);
                    graphGlobal.drawString("Keep on going!",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 2
                            + 8,
                            Graphics.HCENTER | Graphics.TOP);
                } else
                if (stage == 3) {
                    graphGlobal.drawString("Yeah baby -",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 3
                            + 4,
                            Graphics.HCENTER | Graphics.TOP);
                    graphGlobal.drawString("you did it!",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 2
                            + 8,
                            Graphics.HCENTER | Graphics.TOP);
                    graphGlobal.drawString("Congratulations!",
                            canvas.getWidth() / 2,
                            canvas.getHeight() / 2 - GameGlobals.font.getHeight()
                            + 12,
                            Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                System.gc();
                graphGlobal.setColor(0);
                graphGlobal.fillRect(0, 0,
                        canvas.getWidth(), canvas.getHeight());
                graphGlobal.setFont(GameGlobals.font);
                graphGlobal.setColor(0xff0000);
                graphGlobal.drawString("Punk!",
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 3
                        + 4,
                        Graphics.HCENTER | Graphics.TOP);
                graphGlobal.drawString("You messed it up.",
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 2
                        + 8,
                        Graphics.HCENTER | Graphics.TOP);
                graphGlobal.drawString("Get out of here!",
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - GameGlobals.font.getHeight()
                        + 12,
                        Graphics.HCENTER | Graphics.TOP);
                // update's stage-end branch also plays this cue. Whichever of the two sees
                // resultPending first plays the cue and clears the flag, so the cue sounds once.
                if (resultPending) {
                    resultPending = false;
                    GameGlobals.sound.suspend();
                    GameGlobals.sound.play(3, 1);
                }
            }
        } else
        if (inIntro) {
            System.gc();
            graphGlobal.setColor(0);
            graphGlobal.fillRect(0, 0,
                    canvas.getWidth(), canvas.getHeight());
            graphGlobal.setFont(GameGlobals.font);
            graphGlobal.setColor(0xff0000);
            graphGlobal.drawString("STAGE " + stage,
                    canvas.getWidth() / 2,
                    canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 3
                    + 4,
                    Graphics.HCENTER | Graphics.TOP);
            graphGlobal.setColor(0xffffff);
            graphGlobal.drawString("Get Ready!",
                    canvas.getWidth() / 2,
                    canvas.getHeight() / 2 - GameGlobals.font.getHeight() * 2
                    + 8,
                    Graphics.HCENTER | Graphics.TOP);
            graphGlobal.drawString("min. score: " + minScore,
                    canvas.getWidth() / 2,
                    canvas.getHeight() / 2 - GameGlobals.font.getHeight()
                    + 12,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            drawWorld(graphGlobal);
        }
    }

    /**
     * Draws the background.
     *
     * @param graphGlobal Graphics to draw on.
     */
    private void drawBackground(Graphics graphGlobal) {
        graphGlobal.setColor(0);
        graphGlobal.fillRect(0, 0,
                canvas.getWidth(), canvas.getHeight());
        // The image is drawn twice side by side, so the second copy fills the gap as scrollX runs
        // from 0 to width - 1. For example, width 200 and scrollX 50 put the copies at -50 and
        // 150. The canvas stays covered while the image is at least as wide as the canvas.
        graphGlobal.drawImage(background, -scrollX,
                0 + GameGlobals.top,
                Graphics.LEFT | Graphics.TOP);
        graphGlobal.drawImage(background, -scrollX + background.getWidth(),
                0 + GameGlobals.top,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the player's stats on the screen.
     *
     * @param graphGlobal a Graphics to draw on.
     */
    private void drawHud(Graphics graphGlobal) {
        graphGlobal.setFont(GameGlobals.font);
        if (stage == 3) {
            graphGlobal.setColor(0);
        } else {
            graphGlobal.setColor(0xffffff);
        }
        graphGlobal.drawString("Score: " + score,
                canvas.getWidth() - 2,
                2 + GameGlobals.top,
                Graphics.RIGHT | Graphics.TOP);
        // Each round is an icon 11 pixels tall and 3 pixels wide. The icons are drawn right to
        // left at a 4-pixel pitch, starting 2 pixels from the right edge, with their base at
        // canvas height - 2 - top. Ten rounds span about 40 pixels.
        if (ammo > 0) {
            int offsetX = 2, offsetY = 2 + GameGlobals.top;
            for (int c = 0; c < ammo; c++) {
                graphGlobal.setColor(0x8b4b00);
                graphGlobal.fillRect(canvas.getWidth() - offsetX,
                        canvas.getHeight() - offsetY - 11, 1, 2);
                graphGlobal.fillRect(canvas.getWidth() - offsetX - 1,
                        canvas.getHeight() - offsetY - 9, 3, 3);
                graphGlobal.setColor(0);
                graphGlobal.fillRect(canvas.getWidth() - offsetX - 1,
                        canvas.getHeight() - offsetY - 6, 3, 6);
                offsetX = offsetX + 4;
            }
        } else {
            graphGlobal.setColor(0xff0000);
            graphGlobal.drawString("RELOAD!!",
                    canvas.getWidth() - 2,
                    canvas.getHeight() - 2,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
        // The crosshair is drawn last so that it stays above the HUD and above everything
        // drawWorld paints.
        player.draw(graphGlobal);
    }

    /**
     * Draws the world.
     *
     * @param graphics Graphics to draw on.
     */
    private void drawWorld(Graphics graphics) {
        drawBackground(graphics);
        // Draw order decides the overlap: background, enemies, traps, coins, the reload and pill
        // pickups, then the HUD on top.
        for (int c = 0; c < movingTargets.size(); c++) {
            Robot target = (Robot) movingTargets.elementAt(c);
            target.paint(graphics);
        }
        for (int c = 0; c < traps.size(); c++) {
            Robot target = (Robot) traps.elementAt(c);
            target.paint(graphics);
        }
        for (int c = 0; c < coins.size(); c++) {
            Pickup item = (Pickup) coins.elementAt(c);
            item.paint(graphics);
        }
        reloadPickup.paint(graphics);
        pillPickup.paint(graphics);
        drawHud(graphics);
    }

    /**
     * Checks the timers and makes the graphics correspond.
     * Synchronized with checkHits, which runs on the key thread.
     */
    private synchronized void update() {
        if (trainingMode) {
            // Result state: splashTimer allows 22 ticks before the outcome. A score at or above
            // minScore shows /splashend.png for about 30 ticks and then opens high-score entry
            // with the score; otherwise the menu is shown.
            if (splashTimer <= 20) {
                splashTimer++;
            } else {
                if (score >= minScore) {
                    // showingSplash guards the load, so the end image is decoded only once, on the
                    // first success tick.
                    if (!showingSplash) {
                        try {
                            background = null;
                            System.gc();
                            background = Image.createImage("/splashend.png");
                        } catch (IOException ex) {
                        }
                    }
                    showingSplash = true;
                    if (endTimer <= 28) {
                        endTimer++;
                    } else {
                        stop();
                        game.showHighScoreEntry(score);
                    }
                } else {
                    // Stops the loop like the success path: stageEnded stays set, so a later tick
                    // would enter training mode and request the menu again.
                    stop();
                    game.showMenu();
                    trainingMode = false;
                }
            }
            return;
        } else
        if (stageEnded) {
            if (resultPending) {
                resultPending = false;
                // resultPending ensures the stage-end cue plays on the first tick only. Every
                // play() is preceded by suspend(), as in GameLoop.
                if (stage == 1) {
                    // Stage 1 plays clip 2 twice, whatever the score.
                    GameGlobals.sound.suspend();
                    GameGlobals.sound.play(2, 2);
                } else {
                    GameGlobals.sound.suspend();
                    // Later stages play clip 2 on a pass before stage 3, clip 4 on passing stage
                    // 3, and clip 3 on a fail.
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
            // introTimer is not reset when the intro ends, so the stage-end screen counts on from
            // 21. That gives 20 more increments plus the tick that acts, about 21 ticks or 2.6 s.
            // Both pickups are kept inactive while it lasts.
            if (introTimer <= 40) {
                introTimer++;
                reloadPickup.setActive(false);
                pillPickup.setActive(false);
            } else {
                if (score >= minScore) {
                    introTimer = 0;
                    // After stage 3, stage becomes 4 and loadStage(4) resets stage to 1 and sets
                    // trainingMode. The next tick therefore takes the result branch with the
                    // passing score and a minScore of 700 carried over.
                    stage++;
                    loadStage(stage);
                    inIntro = true;
                } else {
                    // A failed stage also goes to the result branch. There the score is below
                    // minScore, so "TRAINING FINISHED" and the score show for 22 ticks before the
                    // menu.
                    trainingMode = true;
                }
            }
            return;
        }
        if (!inIntro) {
            // The pill's slowdown lasts 17 ticks (about 2 s), after which the player returns to
            // speed 3.
            if (slowed) {
                if (slowTimer <= 16) {
                    slowTimer++;
                } else {
                    slowed = false;
                    slowTimer = 0;
                    player.setSpeed(3);
                }
            }
            player.update();
            // Play lasts stageLength - top + 1 scroll ticks before stageEnded is set, e.g. 701
            // ticks (about 88 s) with top 0, or 661 with top 40. Entities still update on the tick
            // that sets the flag.
            if (scrollSteps <= stageLength - GameGlobals.top) {
                scrollX++;
                scrollSteps++;
                // scrollX wraps to 0 once it reaches the image width, which matches the two copies
                // drawn by drawBackground.
                if (scrollX / background.getWidth() >= 1) {
                    scrollX = 0;
                }
            } else {
                stageEnded = true;
            }
            for (int c = 0; c < movingTargets.size(); c++) {
                Robot target = (Robot) movingTargets.elementAt(c);
                target.update();
            }
            for (int c = 0; c < traps.size(); c++) {
                Robot target = (Robot) traps.elementAt(c);
                target.update();
            }
            for (int c = 0; c < coins.size(); c++) {
                Pickup item = (Pickup) coins.elementAt(c);
                item.update();
            }
            reloadPickup.update();
            pillPickup.update();
        } else {
            if (resultPending) {
                // Only stage 1 plays an intro cue. For later stages, resultPending was already
                // cleared at the previous stage end.
                if (stage == 1) {
                    resultPending = false;
                    GameGlobals.sound.suspend();
                    GameGlobals.sound.play(2, 1);
                }
            }
            // The intro lasts 22 ticks. Leaving it marks the sound active again, respawns both pickups,
            // and it re-arms resultPending for the stage end.
            if (introTimer <= 20) {
                introTimer++;
            } else {
                resultPending = true;
                inIntro = false;
                GameGlobals.sound.resume();
                reloadPickup.reset();
                pillPickup.reset();
            }
        }
    }

    /**
     * Responsible for collision detection.
     * Checks if the player hits a target or gets the pickup.
     */
    public synchronized void checkHits() {
        // Targets, coins and the pill are tested only while a round is left, and the round is
        // spent after the tests. Firing during the intro or the stage end still spends a round;
        // only the sound is skipped.
        if (ammo > 0) {
            for (int c = 0; c < movingTargets.size(); c++) {
                Robot target = (Robot) movingTargets.elementAt(c);
                // A robot counts only while it is moving, and only when the 6-pixel square around
                // the crosshair centre lies inside it. With target x 50 and width 20, the centre x
                // must be 53 to 67.
                if (target.isMoving() &&
                        player.getX() + player.getWidth() / 2 - 3
                        >= target.getX() && player.getX() + player.getWidth() / 2
                        + 3 <=
                        target.getX() + target.getWidth() &&
                        player.getY() + player.getHeight() / 2
                        - 3 >=
                        target.getY() && player.getY() + player.getHeight()
                        / 2 + 3 < target.getY() + target.getHeight()) {
                    score += 10;
                    target.reset();
                }
            }
            for (int c = 0; c < traps.size(); c++) {
                Robot target = (Robot) traps.elementAt(c);
                if (target.isMoving() &&
                        player.getX() + player.getWidth() / 2
                        - 3 >=
                        target.getX() && player.getX() + player.getWidth() / 2
                        + 3 <=
                        target.getX() + target.getWidth() &&
                        player.getY() + player.getHeight() / 2
                        - 3 >=
                        target.getY() && player.getY() + player.getHeight()
                        / 2 + 3 < target.getY() + target.getHeight()) {
                    // A trap hit costs 20 points, clamped at 0 the same way as in subtractScore.
                    if (score - 20 >= 0) {
                        score -= 20;
                    } else {
                        score = 0;
                    }
                    target.reset();
                }
            }
            for (int c = 0; c < coins.size(); c++) {
                Pickup item = (Pickup) coins.elementAt(c);
                // Pickups use a looser test: only the point 3 pixels left of and above the centre
                // must fall inside. A coin at x 50 with width 10 therefore accepts a centre x from
                // 53 to 63.
                if (item.isActive() &&
                        player.getX() + player.getWidth() / 2
                        - 3 >=
                        item.getX() && player.getX() + player.getWidth() / 2
                        - 3 <=
                        item.getX() + item.getWidth() &&
                        player.getY() + player.getHeight() / 2
                        - 3 >=
                        item.getY() && player.getY() + player.getHeight()
                        / 2 - 3 < item.getY() + item.getHeight()) {
                    score += 25;
                    item.reset();
                }
            }
            if (pillPickup.isActive() &&
                    player.getX() + player.getWidth() / 2
                    - 3 >=
                    pillPickup.getX() && player.getX() + player.getWidth() / 2
                    - 3 <=
                    pillPickup.getX() + pillPickup.getWidth() &&
                    player.getY() + player.getHeight() / 2
                    - 3 >=
                    pillPickup.getY() && player.getY() + player.getHeight()
                    / 2 - 3 < pillPickup.getY() + pillPickup.getHeight()) {
                // The pill slows the player to speed 1. slowTimer is not restarted here, so a
                // second pill during a slowdown does not lengthen it.
                player.setSpeed(1);
                slowed = true;
                pillPickup.reset();
            }
            ammo--;
            // no shot sound during the intro or the stage end
            if (!inIntro && !stageEnded) {
                GameGlobals.sound.suspend();
                GameGlobals.sound.play(5, 1);
            }
        }
        // The reload pickup is tested on every fire, even with no ammo left, so an empty gun can
        // still collect it and restore maxAmmo.
        if (reloadPickup.isActive() &&
                player.getX() + player.getWidth() / 2
                - 3 >=
                reloadPickup.getX() && player.getX() + player.getWidth() / 2
                - 3 <=
                reloadPickup.getX() + reloadPickup.getWidth() &&
                player.getY() + player.getHeight() / 2
                - 3 >=
                reloadPickup.getY() && player.getY() + player.getHeight()
                / 2 - 3 < reloadPickup.getY() + reloadPickup.getHeight()) {
            ammo = maxAmmo;
            reloadPickup.reset();
        }
    }

    /**
     * Handles a key press forwarded from the canvas.
     * Fires on FIRE and sends the key press event to the player object.
     *
     * @param keyCode the special key code
     */
    public void keyPressed(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        // checkHits runs before setControl, so the shot uses the crosshair as it stands before
        // this key's control change. FIRE is then passed to setControl like any other action.
        if (action == Canvas.FIRE) {
            checkHits();
        }
        player.setControl(action, true);
    }

    /**
     * Handles a key release forwarded from the canvas.
     * Sends the key release event to the player object.
     *
     * @param keyCode the special key code
     */
    public void keyReleased(int keyCode) {
        player.setControl(canvas.getGameAction(keyCode), false);
    }

    // ------------------------------------ auxiliary methods
    /**
     * Decreases the current value by actual price.
     * If the price is higher, current becomes 0.
     *
     * @param price price to pay.
     */
    public void subtractScore(int price) {
        // For example, score 15 and price 20 give 0 rather than -5.
        if (score - price >= 0) {
            score -= price;
        } else {
            score = 0;
        }
    }

    /**
     * Returns the total score user has at the moment.
     *
     * @return current score.
     */
    public int getScore() {
        return score;
    }

    // ------------------------------------- Thread-like methods
    /**
     * Runs the update and repaint loop.
     */
    public void run() {
        Thread current = Thread.currentThread();
        try {
            // The loop ends once stop or start replaces thread. While paused, it still repaints
            // each frame, so the last picture stays on screen.
            while (current == thread) {
                long frameStart = System.currentTimeMillis();
                // A paused game holds; loadStage(1) clears the flag for the next game.
                if (!paused) {
                    update();
                }
                // Painting is skipped while the canvas is hidden. serviceRepaints blocks until the
                // paint is done, so the frame time measured below includes drawing.
                if (canvas.isShown()) {
                    canvas.repaint(0, 0,
                            canvas.getWidth(),
                            canvas.getHeight());
                    canvas.serviceRepaints();
                }
                long elapsed = System.currentTimeMillis() - frameStart;
                // Frames are paced to 125 ms, e.g. 40 ms of work waits 85 ms. An overrun frame
                // only yields.
                if (elapsed < 125L) {
                    synchronized (this) {
                        wait(125L - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    public synchronized void start() {
        System.gc();
        // The new thread replaces the field, so any earlier loop exits at its next check.
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        // update also calls stop on the loop thread itself. That loop finishes its current repaint
        // and wait before it notices.
        thread = null;
    }

    public void pause() {
        // Only update is skipped while paused; repainting and key handling go on.
        synchronized (this) {
            paused = true;
        }
    }

    // ----------------------------------- setters and getters
    public Canvas getCanvas() {
        return canvas;
    }

}
