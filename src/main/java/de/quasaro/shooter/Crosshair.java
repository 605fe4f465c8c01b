/*
 * Tracks a 15-pixel square cursor steered by keys. setControl records a held direction or fire
 * key, then calls update, which shifts the cursor by speed pixels within bounds from GameGlobals;
 * up beats down and left beats right. draw paints it in white from the top-left corner.
 */
package de.quasaro.shooter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Crosshair {
	
	private final GameEngine engine;
	
	private int posX;
	private int posY;
	private int width;
	private int height;
	private boolean moveLeft = false;
	private boolean moveRight = false;
	private boolean moveUp = false;
	private boolean moveDown = false;
	private boolean firing = false;
	private int topOffset = 0;
	private int leftOffset = 0;
	private int speed = 3;
	
	
	public Crosshair(GameEngine engine) {
		
		this.engine = engine;
		
		this.height = 15;
		this.width = this.height;
		
		this.posX = 0;
		// Starts at the left edge, with its top-left corner at half the canvas height.
		this.posY = engine.getCanvas().getHeight() / 2;
	}
	
	
	// update crosshair position
	public void update() {
		
		// up
		if (moveUp) {
			// Requires the center posY + 7 to stay at or below top after the step: with top 20 and
			// speed 3, posY 16 moves to 13, while posY 15 stays.
			if (posY + (height / 2) >= GameGlobals.top + speed)
				posY -= speed;
		}
		// down
		else if (moveDown) {
			if ((posY + (height / 2) < GameGlobals.playfieldHeight + GameGlobals.top - speed))
				posY += speed;
		}
		
		// left
		if (moveLeft) {
			if (posX >= speed)
				posX -= speed;
		}
		// right
		else if (moveRight) {
			// Keeps the right edge posX + 15 below playfieldWidth after the step.
			if ((posX + width < GameGlobals.playfieldWidth - speed))
				posX += speed;
		}
	}
	
	
	// set speed of crosshair
	public void setSpeed(int speed) {
		
		this.speed = speed;
	}
	
	
	// set new control w/ event
	void setControl(int control, boolean enabled) {
		
		switch (control) {
		
			case Canvas.UP:
				moveUp = enabled; break;
			case Canvas.LEFT:
				moveLeft = enabled; break;			
			case Canvas.RIGHT:
				moveRight = enabled; break;
			case Canvas.DOWN:
				moveDown = enabled; break;
			case Canvas.FIRE:
				firing = enabled; break;
		}
		
		// Applied at once, so a key press moves one step immediately.
		update();
	}
	
	
	// draw crosshair with graphics
	void draw(Graphics g) {
		
		// set color to white
		g.setColor(0xFFFFFF);

		// draw crosshair 		
		g.drawLine(posX + width / 2, posY, posX + width / 2,
				posY + height - 1);
		g.drawLine(posX, posY + height / 2, posX + width - 1,
				posY + height / 2);
		g.drawArc(posX + 2, posY + 2, width - 5, height - 5, 0, 360);
		g.drawArc(posX + 4, posY + 4, width - 9, height - 9, 0, 360);
	}
	
	
	// getters
	int getX() { return posX; }
	int getY() { return posY; }
	int getWidth() { return width; }
	int getHeight() { return height; }
}
