/*
 * Shows the main menu: a background image with a translucent highlight bar that UP and DOWN move
 * in 11-pixel steps over five entries. FIRE sends the selected entry to the D12Shooter app object.
 * selected and cursorY always change together, so the bar sits at top + 1 + 11 * selected.
 */
package de.quasaro.shooter;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {
	private int cursorY = GameGlobals.top + 1;
	private final int cursorX = 11;
	private Image menuImage;
	private int selected = 0;
	private int itemCount = 5;
	private boolean ready = false;
	private D12Shooter app = null;
	
	public MenuCanvas(D12Shooter app) {
		super();
		this.app = app;
		
		System.out.println(cursorY);
		
		try {
			loadMenuImage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void loadMenuImage() throws Exception  {
        try {
            menuImage = Image.createImage("/menu.png");
        } catch (IOException e) {
        }
	}
	
	protected void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		
		// Clears the whole screen with opaque black, using the ARGB colour 0xFF000000.
		dg.fillPolygon(new int[] {0, getWidth(), getWidth(), 0}, 0, 
				new int[] {0, 0, getHeight(), getHeight()}, 0, 4, 0xFF000000);
		
		dg.drawImage(menuImage, 0, GameGlobals.top, Graphics.LEFT|Graphics.TOP, 0);
		
		// Semi-transparent white bar over the selected entry, from x = menuOffsetX + 2 to 69.
		dg.fillPolygon(new int[] {GameGlobals.menuOffsetX + 2, 69, 69, GameGlobals.menuOffsetX + 2},
				0, new int[] {GameGlobals.menuOffsetY + cursorY, GameGlobals.menuOffsetY + cursorY, 
				GameGlobals.menuOffsetY + cursorY + 11, GameGlobals.menuOffsetY + cursorY + 11}, 0, 4, 0x66000000 | 0x00FFFFFF);
	}
	
	private void moveUp() {
    	// Stops at the first entry instead of wrapping.
    	if (selected > 0) {
    		selected--;
    		cursorY = cursorY - 11;
    		this.repaint();
    	}
	}
	
	private void moveDown() {
		// Stops at the last entry, itemCount - 1, instead of wrapping.
		if (selected < (itemCount - 1)) {
			selected++;
			cursorY = cursorY + 11;
			this.repaint();
		}
	}
	
    public void keyPressed(int keyCode) {
    	int action = getGameAction(keyCode);
    	
    	if (action == Canvas.DOWN) {
    		moveDown();
    	} else if (action == Canvas.UP) {
    		moveUp();
    	} else if (action == Canvas.FIRE) {
    		switch (selected) {
    		case 0:
    			app.startGame();
    			break;
    		case 1:
    			app.showInstructions();
    			break;
    		case 2:
    			app.showCredits();
    			break;
    		case 3:
    			// Builds one line per entry: the name, three spaces, then the score padded with
    			// zeros to 4 digits. For example, 75 becomes "0075". Scores of 4 or more digits
    			// get no padding because the padding count is 0 or negative.
    			HighScores hs = new HighScores();
    			String scores = "\n";
    			for (int i=0; i < hs.names.length; i++) {
    				String num = "" + hs.scores[i];
    				int padding = 4 - num.length();
    				for (int j=0; j < padding; j++) {
    					num = "0" + num;
    				}
    				scores += hs.names[i] + "   " + num + "\n";
    			}
    			app.showHighScores(scores);
    			break;
    		case 4:
    			app.quit();
    		}
    	}
    }
}
