/*
 * Models a collectable item that waits a random number of frames, then moves left at a fixed speed
 * and respawns through reset once it is fully past the left bound. Its kind fixes the size, the
 * delay range, the start region and the drawing: a fading "$", three flashing sticks, or a blue
 * oval with a line. Random start values come from game.nextRandom(). Update sets active when the
 * delay runs out and reset clears it; setActive lets other code clear it as well. The getters give
 * the current bounding box.
 */
package de.quasaro.shooter;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Pickup
{
    private final GameEngine game;

    private int top;
    private int bottom;
    private int left;
    private int right;

    private int speed;
    private int x;
    private int y;
    private int width;
    private int height;
    private int delay;
    private int kind; // pickup type, 0 to 2
    private int color;
    private int firstColor;
    private int secondColor;
    private int fillColor;

    private Random rnd = new Random( System.currentTimeMillis() );
    private boolean active;
    private Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

    /**
     * Constructor
     *
     * @param left
     * @param right
     * @param top
     * @param bottom
     */
    public Pickup( GameEngine game, int left, int right, int top, int bottom, int speed, int kind )
    {
        this.game= game;

        this.left= left;
        this.top= top;
        this.right= right;
        this.bottom= bottom;

        this.speed= speed;
        this.kind= kind;
        reset();
    }

    /**
     * Count down the delay, then move the object to the left.
     * Reset it once it has left the screen.
     */
    public void update()
    {
        // While the delay is counting down, the pickup stays inactive and does not move.
        if ( delay > 0 )
            delay--;
        else
        {
            active = true;
            x -= speed;
            // The pickup respawns only when its right edge, x + width, is past the left bound.
            if ( x + width < left )
                reset();
        }
    }

    /**
     * Return whether the object is active.
     * 
     * @return
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Set the active state of the pickup object.
     * 
     * @param active
     */
    public void setActive( boolean active )
    {
        this.active = active;
    }

    /**
     * Check for pickup
     *
     * @return
     */
    public int getX()
    {
        return x;
    }

    /**
     * Check for pickup
     *
     * @return
     */
    public int getY()
    {
        return y;
    }

    /**
     * Check for pickup
     *
     * @return
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Check for pickup
     *
     * @return
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Display the object
     * 
     * @param g
     */
    public void paint( Graphics g )
    {
        // Nothing is drawn while the pickup is waiting or lies outside the horizontal bounds.
        if ( x > right || x + width < left || delay != 0 )
            return;

        switch ( kind )
        {
            case 0:
                g.setColor( color );
                g.setFont( font );
                g.drawString( "$", x, y, Graphics.LEFT | Graphics.TOP );

                // fade from white towards yellow
                if ( color > 0xFFFF00 )
                {
                    // Reduces the blue channel one step per paint: 0xFFFFFF, 0xFFFFCC, and so on,
                    // reaching 0xFFFF00 after five paints, where it stays.
                    color -= 0x33;
                }

                break;
            case 1:
                // Draws three 3-pixel-wide sticks at x, x+4 and x+8, each with a cap at the top
                // and an 8-pixel body below it.
                g.setColor( fillColor );
                g.fillRect( x + 1, y, 1, 1 );
                g.fillRect( x, y + 1, 3, 3 );
                g.setColor( color );
                g.fillRect( x, y + 4, 3, 8 );

                g.setColor( fillColor );
                g.fillRect( x + 5, y, 1, 1 );
                g.fillRect( x + 4, y + 1, 3, 3 );
                g.setColor( color );
                g.fillRect( x + 4, y + 4, 3, 8 );

                g.setColor( fillColor );
                g.fillRect( x + 9, y, 1, 1 );
                g.fillRect( x + 8, y + 1, 3, 3 );
                g.setColor( color );
                g.fillRect( x + 8, y + 4, 3, 8 );

                // Right after reset, color equals firstColor, which is black, so this paint
                // switches the body and cap to red. The next paint restores black with a brown
                // cap, so the colours alternate on every paint.
                if ( color == firstColor )
                {
                    color = secondColor;
                    fillColor = secondColor;
                }
                else
                {
                    color = 0x000000;
                    secondColor = 0xFF0000;
                    firstColor = 0x000000;
                    fillColor = 0x8B4B00;
                }

                break;
            case 2:
                // 0xFF is pure blue in 0xRRGGBB.
                g.setColor( 0xFF );
                g.fillArc( x, y, width, height, 0, 360 );
                g.setColor( 0x000000 );
                g.drawLine( x + 7, y, x + 7, y + height );
                break;
        }
    }

    /**
     * Reset the object (move it to Right) and reset the delay, etc.
     */
    public void reset()
    {
        // A respawned pickup stays inactive until its new delay has run out in update.
        active = false;
        switch ( kind )
        {
            case 0:
                width = 10;
                height = font.getHeight();
                color = 0xFFFFFF;
                int startX = GameGlobals.playfieldWidth * 4 / 10;
                // If nextRandom is non-negative, this gives 8, 16 or 24 frames, which is 1 to 3
                // seconds at 125 ms per frame.
                delay = ( game.nextRandom() % 3 + 1 ) * 1000 / 125;
                // Needs right > startX and bottom > top, or the modulo divides by zero. For
                // example, a playfield width of 100 gives startX 40, so x falls in 40..right-1.
                x = startX + game.nextRandom() % ( right - startX );
                y = top + game.nextRandom() % ( bottom - top );
                break;
            case 1:
                color = 0x000000;
                secondColor = 0xFF0000;
                firstColor = 0x000000;
                fillColor = 0x8B4B00;
                width = 8;
                height = 11;
                startX = GameGlobals.playfieldWidth * 6 / 10;
                // Kind 1 waits 8 to 32 frames and starts in the right 40% of the playfield.
                delay = ( game.nextRandom() % 4 + 1 ) * 1000 / 125;
                x = startX + game.nextRandom() % ( right - startX );
                y = top + game.nextRandom() % ( bottom - top );
                break;
            case 2:
                width = 15;
                height = 7;
                startX = GameGlobals.playfieldWidth * 6 / 10;
                // Kind 2 waits 16 to 40 frames.
                delay = ( game.nextRandom() % 3 + 2 ) * 1000 / 125;
                x = startX + game.nextRandom() % ( right - startX );
                y = top + game.nextRandom() % ( bottom - top );
                break;
        }
    }
}
