package de.quasaro.shooter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// main midlet of the game
public class D12Shooter extends MIDlet {
	
	/**
	 * Set in the constructor and cleared by quit(); the static quit() fails with a
	 * NullPointerException if called before construction or a second time.
	 */
	private static D12Shooter instance;
	
	private SplashCanvas titleScreen = new SplashCanvas(this);
	private MenuCanvas menuScreen = new MenuCanvas(this);
	
	private GameLoop engine = null;
	private GameCanvas gameScreen = null;
	
	public D12Shooter() {
		
		instance = this;
	}
	
	public void startApp() {
		
		// show title screen first
		Display.getDisplay(this).setCurrent(titleScreen);
	}
	
	
	/**
	 * Only the engine is paused; before the first game there is no engine and nothing happens.
	 */
	public void pauseApp() {		
		
		if (engine != null)
			engine.pause();
	}
	
	
	public void destroyApp(boolean unconditional) {
		
		if (engine != null)
			engine.stop();
	}
	
	
	// quit game
	public static void quit() {
		
		// stop game loop
		instance.destroyApp(true);
		
		// destroy midlet
		instance.notifyDestroyed();
		
		// Cleared after notifyDestroyed so a later quit() fails instead of acting on a destroyed
		// midlet.
		instance = null;
	}
	
	
	// init for new game
	void startGame() {
		
		// Collects garbage before the game canvas and engine may be allocated for the first time.
		System.gc();
		
		// create canvas first time
		if (gameScreen == null) {
			// create game canvas
			gameScreen = new GameCanvas();
		}
		
		// create engine first time
		if (engine == null) {		
			engine = new GameLoop(this, gameScreen);
		}
		else {
			// A repeat game reuses the existing engine and canvas, so only the stage is reset to
			// 1; the first game relies on the GameLoop constructor for its initial stage. The loop of
			// a paused game still runs: it is ended first, or it would tick while startStage(1)
			// clears the pause and resets the stage under it.
			engine.stop();
			engine.startStage(1);
		}
		
		// assign listener to game canvas
		gameScreen.handle(engine);
		engine.start();
		
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	
	// show instructions
	public void showInstructions() {
		
		System.gc();
		
		// A new popup is built on each call, with the calls to System.gc() around it.
		Display.getDisplay(this).setCurrent(new TextPopup(this, "Wanna become D12´s " +
				"bodyguard? Attend the ruff D12 training camp. Only the best " +
				"will make it! Show and prove your skills through 3 levels: " +
				"New York, Detroit and Chicago. You’ll be on a simulation " +
				"riding with D12 on their tour bus, while foes attacking you. " +
				"So - shoot the hostiles, collect some loot on the way, but " +
				"don't pop a blue pill and don’t bust caps on people with red " +
				"heads. You will proceed to next level as soon as you reached " +
				"enough points in the area.\n\n" +
				"OK, get ready – let’s roll and don’t forget to reload when " +
				"your clip is empty!", "-INSTRUCTIONS-", false, true));
		
		System.gc();
	}
	
	
	// show credits
	public void showCredits() {

		System.gc();
		
		Display.getDisplay(this).setCurrent(new TextPopup(this, "D12 Shooter\n" +
				"\u00a9 by Example Publisher\n" +
				"Design and Development by studio.example\n" +
				"Music by Example Composer\n\n" +
				"Jede Anstrengung wurde unternommen, um sicherzustellen, dass dieses Produkt sicher ist und nichts enthält, was Ihr mobiles Endgerät beschädigen könnte. Es kann keine Verantwortung für jeglichen Verlust von Daten oder Beschädigung Ihres Systems übernommen werden, die während der Verwendung dieses Produktes entsteht.", "-CREDITS-", false, true));
		
		System.gc();
	}
	
		
	// show highscores
	public void showHighScores(String highscores) {
		
		System.gc();
		
		Display.getDisplay(this).setCurrent(new TextPopup(this, highscores, "-HIGHSCORE-", true, true));
		
		System.gc();
	}
	
		
	// show menu
	public void showMenu() {
		
		System.gc();
		
		Display.getDisplay(this).setCurrent(menuScreen);
		
		System.gc();
	}
	
	
	// show the highscore entry for this score
	public void showHighScoreEntry(int score) {
		
		// Opens a new entry screen each time, passing the score reached.
		Display.getDisplay(this).setCurrent(new HighScoreEntry(this, score));		
	}
}
