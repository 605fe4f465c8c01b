package de.quasaro.shooter;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy that waits for a random delay, then walks left across the playfield; an unarmed one
 * that gets past the left edge costs points.
 */
public class Robot
{
    private final GameEngine game;

    private int maxX;
    private int minX;
    private int maxY;
    private int minY;

    private int speed;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private int delay;
    private int color;
    private Random rnd = new Random( System.currentTimeMillis() );
    private boolean armed;
    private boolean moving;

    /**
     * Constructor
     * 
     * @param minX
     * @param maxX
     * @param minY
     * @param maxY
     */
    public Robot( GameEngine game, int minX, int maxX, int minY, int maxY, int speed, boolean armed )
    {
        this.game = game;

        this.minX= minX;
        this.minY= minY;
        this.maxX= maxX;
        this.maxY= maxY;
        
        this.speed= speed;
        width= 10;
        height= 25;
        this.armed= armed;
        reset();
    }

    /**
     * Count down the delay, then move the object to the left.
     */
    public void update()
    {        
        if ( delay > 0 )
        {
            delay--;
        }
        else
        {
            moving= true;
            x -= speed;
            if ( x + width < minX )
            {
                // subtract from points for each enemy ship that hits the ground (but not more than we have)
                if ( game.getScore() > 0 && !armed )
                    game.subtractScore( 10 );

                reset();
            }
        }
    }

    /**
     * Return whether the object's delay has run out and it is moving.
     * 
     * @return
     */
    public boolean isMoving()
    {
        return moving;
    }

    /**
     *
     * @return
     */
    public int getX()
    {
        return x;
    }

    /**
     *
     * @return
     */
    public int getY()
    {
        return y;
    }

    /**
     *
     * @return
     */
    public int getWidth()
    {
        return width;
    }

    /**
     *
     * @return
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * 
     * @param g
     */
    public void paint( Graphics g )
    {
        if ( x > maxX || x + width < minX || delay != 0 )
            return;

        g.setColor( color );

        // draw body, arms and head
        g.fillRect( x + 1, y + 5, 6, 20 );
        g.fillRect( x, y + 7, 1, 10 );
        g.fillRect( x + 7, y + 7, 1, 10 );
        g.fillArc( x + 2, y, 4, 5, 0, 360 );

        // if armed, add pointy top to head;
        if ( armed )
        {
            g.setColor( 0xFF0000 );
            g.fillRect( x + 3, y, 2, 1 );
            g.fillRect( x + 2, y + 1, 4, 1 );

        }

        // Starting at white, the colour drops by 0x333333 per frame and reaches black after five
        // frames, so the robot fades in.
        if ( color > 0x000000 )
        {
            color -= 0x333333;
        }
    }

    /**
     * Move the object back to the right and restart the delay
     */
    public void reset()
    {
        moving= false;
        color = 0xFFFFFF;

        // Robots start in the right 40% of the playfield; maxX must be greater than startX and
        // maxY greater than minY, or the modulo divides by zero.
        int startX = GameGlobals.playfieldWidth * 6 / 10;
        // The delay is 1 to 3 seconds in 125 ms frames, giving 8, 16 or 24.
        delay = ( game.nextRandom() % 3 + 1 ) * 1000 / 125;
        x = startX + game.nextRandom() % ( maxX - startX );
        y = minY + game.nextRandom() % ( maxY - minY );
    }
}
