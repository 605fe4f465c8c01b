/*
 * Measures the screen and plays the start-up sequence. The constructor writes the shared layout
 * values in GameGlobals from the canvas size, then starts a thread that ticks every 125 ms. Each
 * tick, advancePhase steps through a text title, a second title with a sound, and the splash
 * image, and repaint draws the current phase. The sequence hands over to the menu after the image
 * has shown, or at once on any key press. Either way the thread field is cleared and the sound
 * released first.
 */
package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

	private D12Shooter app;
	private volatile Thread thread = null;
	private int timer;
	private int phase;
	private int titleY;
	private Image splashImage = null;
	
	public SplashCanvas(D12Shooter app) {
		super();
		this.app = app;
		
		// The layout depends on height. Above 128, a 128-pixel playfield is centred vertically: a
		// height of 208 gives top = 40. Exactly 128 gives top 0, and exactly 65 uses a 65-pixel
		// playfield with the horizon at 35. Any other height leaves these GameGlobals fields as
		// they were.
		GameGlobals.playfieldWidth = getWidth();
		GameGlobals.screenHeight = getHeight();
		
		if(getHeight() > 128) {
			GameGlobals.playfieldHeight = 128;
			GameGlobals.top = (getHeight() - 128) / 2;
			GameGlobals.horizon = 70;
			GameGlobals.menuOffsetY = 6;
			GameGlobals.menuOffsetX = 3;
		} else if (getHeight() == 128) {
			GameGlobals.playfieldHeight = 128;
			GameGlobals.top = (getHeight() - 128) / 2;
			GameGlobals.horizon = 70;
			GameGlobals.menuOffsetY = 0;
			GameGlobals.menuOffsetX = 0;
		} else if (getHeight() == 65) {
			GameGlobals.playfieldHeight = getHeight();
			GameGlobals.top = 0;
			GameGlobals.horizon = 35;
			GameGlobals.menuOffsetY = 0;
			GameGlobals.menuOffsetX = 0;
		}
		
		timer = 0;
		phase = 1;
		// Centres one line of text vertically, clamped to 0 on screens shorter than the font.
		titleY = (GameGlobals.screenHeight - GameGlobals.font.getHeight()) / 2;
		if (titleY < 0) titleY = 0;
		
		startThread();
	}
	
	public synchronized void startThread() {
		thread = new Thread(this);
		thread.start();
	}
	
	protected void paint(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, GameGlobals.playfieldWidth, GameGlobals.screenHeight);
		g.setColor(0x00FFFFFF);
		
		switch(phase) {
		case 1:
			g.setFont(GameGlobals.font);
			g.drawString("Universal Mobile", // text
					GameGlobals.playfieldWidth / 2, // horizontal position
					titleY, // vertical position
					Graphics.TOP | Graphics.HCENTER); // anchor
			break;
		case 2:
			g.setFont(GameGlobals.font);
			g.drawString("a quasaro game", // text
					GameGlobals.playfieldWidth / 2, // horizontal position
					titleY, // vertical position
					Graphics.TOP | Graphics.HCENTER); // anchor
			break;
		case 3:
	        g.drawImage(splashImage, GameGlobals.playfieldWidth / 2, titleY, Graphics.TOP|Graphics.HCENTER);
			break;
		}
	}
	
	private void advancePhase() {
		switch(phase) {
		case 1:
			// show the first title for a while
			if (timer <= 20) {
				timer++;
			} else {
				titleY = (GameGlobals.screenHeight - GameGlobals.font.getHeight()) / 2;
				if (titleY < 0) titleY = 0;
				phase = 2;
				timer = 0;
				
				GameGlobals.sound.suspend();
				GameGlobals.sound.play(1, 1);
			}
			break;
		case 2:
			// wait before displaying image
			if (timer <= 12) {
				timer++;
			} else {
				// load image
		        try {
		            splashImage = Image.createImage("/splash.png");
		        } catch (IOException e) {
		        }
		        
				// Recentres on the image height instead of the font height, clamped to 0.
				titleY = (GameGlobals.screenHeight - splashImage.getHeight()) / 2;
				if (titleY < 0) titleY = 0;
				phase = 3;
				timer = 0;
			}
			break;
		case 3:
			// show the splash image for a while, then go to the menu
			if (timer <= 40) {
				timer++;
			} else {
				// Clearing the field ends run after this tick's wait.
				thread = null;
				GameGlobals.sound.release();
				app.showMenu();
			}
			break;
		}
	}
	
	public void run() {
		long time;

		final Thread theThread = Thread.currentThread();
		try {
			while (theThread == thread) { // main loop construct

				time = System.currentTimeMillis();

				advancePhase();

				repaint();

				time = System.currentTimeMillis() - time;

				// Keeps a 125 ms tick: work taking 20 ms is followed by a 105 ms wait.
				if (time < 125) {
					synchronized (this) {
						wait(125 - time);
					}
				} else {
					Thread.yield(); // not quick enough
				}
			}
		} catch (InterruptedException e) {
		}
	}
	
	public void keyPressed(int keyCode) {
		// abort on keypress
		thread = null;
		GameGlobals.sound.release();
		app.showMenu();
	}
}
