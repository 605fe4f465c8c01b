/*
 * Static layout values shared across game classes, a small plain system font, and one SoundManager
 * created when this class loads.
 */
package de.quasaro.shooter;

import javax.microedition.lcdui.Font;

public class GameGlobals {
	
	static int playfieldWidth;
	static int screenHeight;
	static int playfieldHeight;
	static int top;
	static int horizon;
	static int menuOffsetY;
	static int menuOffsetX;
	
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	
	// game sound effects
	static final SoundManager sound = new SoundManager();
}
