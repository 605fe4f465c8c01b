/*
 * Records the screen size and layout offsets in GameGlobals, then shows a timed intro before the
 * menu. A thread calls advance and repaint about every 125 ms. advance steps through phase 1
 * (first text), phase 2 (second text) and phase 3 (an image from /splash.png), and paint draws
 * whichever phase is current. Finishing phase 3 or pressing any key clears thread so run stops
 * looping, calls release on the global sound and shows the menu.
 */
package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro screens shown before the menu: two texts and a splash image.
 */
public class SplashScreen extends FullCanvas
	implements Runnable {

	private D12Shooter game;
    private volatile Thread thread = null;

	private int timer, phase, textY;

	private Image splashImage = null;

	public SplashScreen(D12Shooter shooter) {
		super();
		game = shooter;
		GameGlobals.playfieldWidth = getWidth();
		GameGlobals.screenHeight = getHeight();
        // Only heights above 128, exactly 128, and exactly 65 set the playfield values. Above 128
        // the 128-pixel playfield is centred, e.g. a 208-pixel screen gives top = 40. Any other
        // height leaves these fields as they were.
        if ( getHeight() > 128 ) {
            GameGlobals.playfieldHeight = 128;
            GameGlobals.top = ( getHeight() - 128 ) / 2;
            GameGlobals.horizon = 70;
            GameGlobals.menuOffsetY = 6;
            GameGlobals.menuOffsetX = 3;
        } else if ( getHeight() == 128 ) {
            GameGlobals.playfieldHeight = 128;
            GameGlobals.top = ( getHeight() - 128 ) / 2;
            GameGlobals.horizon = 70;
            GameGlobals.menuOffsetY = 0;
            GameGlobals.menuOffsetX = 0;
        } else if ( getHeight() == 65 ) {
            GameGlobals.playfieldHeight = getHeight();
            GameGlobals.top = 0;
            GameGlobals.horizon = 35;
            GameGlobals.menuOffsetY = 0;
            GameGlobals.menuOffsetX = 0;
        }
		timer = 0;
		phase = 1;
		// Centres one line of text vertically, and clamps to 0 on screens shorter than the font.
		textY = ( GameGlobals.screenHeight - GameGlobals.font.getHeight() ) / 2;
		if ( textY < 0 ) {
			textY = 0;
		}
		start();
	}

    public synchronized void start() {
        thread = new Thread(this);
		thread.start();
	}

	protected void paint(Graphics g1) {
		g1.setColor(0);
		g1.fillRect(0,0,GameGlobals.playfieldWidth,GameGlobals.screenHeight);
		g1.setColor(0xffffff);
		switch (phase) {
			case 1: {
				g1.setFont(GameGlobals.font);
				g1.drawString("Universal Mobile",GameGlobals.playfieldWidth/2,textY,
					Graphics.HCENTER|Graphics.TOP);
				break;
			}
			case 2: {
				g1.setFont(GameGlobals.font);
				g1.drawString("a quasaro game",GameGlobals.playfieldWidth/2,textY,
					Graphics.HCENTER|Graphics.TOP);
				break;
			}
			case 3: {
				g1.drawImage(splashImage,GameGlobals.playfieldWidth/2,textY,
					Graphics.HCENTER|Graphics.TOP);
				break;
			}
		}
	}

	/**
	 * Counts the ticks of the current phase and moves on to the
	 * next one; after the last phase the menu is shown.
	 */
	private void advance() {
		switch (phase) {
			case 1:
				// Phase 1 lasts 22 ticks: timer counts from 0 up to 21, and the tick that finds 21
				// switches the phase. Phase 2 likewise lasts 14 ticks and phase 3 lasts 42.
				if ( timer <= 20 ) {
					timer++;
				} else {
					textY = ( GameGlobals.screenHeight - GameGlobals.font.getHeight() ) / 2;
					if ( textY < 0 ) {
						textY = 0;
					}
					phase = 2;
					timer = 0;
					GameGlobals.sound.suspend();
					GameGlobals.sound.play(1,1);
				}
				break;
			case 2:
				if ( timer <= 12 ) {
					timer++;
				} else {
					try {
                        splashImage = Image.createImage("/splash.png");
                    } catch (IOException ex) {
                    }
					textY = ( GameGlobals.screenHeight - splashImage.getHeight() ) / 2;
					if ( textY < 0 ) {
						textY = 0;
					}
					phase = 3;
					timer = 0;
				}
				break;
			case 3:
				if ( timer <= 40 ) {
					timer++;
				} else {
					// Clearing thread ends the run loop after this tick, because run keeps looping
					// only while the field still holds the thread that started it.
					thread = null;
					GameGlobals.sound.release();
					game.showMenu();
				}
		}
	}

	/**
     * show logo.
	 */
	public void run() {
        Thread current = Thread.currentThread();
        try {
            while (current == thread) {
	            long frameStart = System.currentTimeMillis();
                advance();
                repaint();
                long elapsed = System.currentTimeMillis() - frameStart;
				if ( elapsed < 125L ) {
		            // wait needs this object's monitor. The pause is the rest of the 125 ms frame,
		            // e.g. 30 ms of work waits 95 ms, and an overrun frame only yields.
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

    public void keyPressed(int keyCode) {
		thread = null;
		GameGlobals.sound.release();
        game.showMenu();
	}

}
