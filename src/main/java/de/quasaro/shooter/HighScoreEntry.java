/*
 * Runs a full-screen entry form where the player picks a three-letter name for a new score. A
 * background thread started by the constructor advances a blink counter and repaints roughly every
 * 125 ms. The key handler cycles the letter under the cursor and moves the cursor between the
 * three columns. Fire clears the thread field, which ends the blink loop, then stores the score
 * under the chosen name. It then formats the whole table as text and passes it to the game to
 * display.
 */
package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HighScoreEntry extends FullCanvas implements Runnable
{
    private D12Shooter game;
    /**
     * Also serves as the stop signal: run keeps looping only while this field still refers to the
     * thread running it, so setting it to null or replacing it ends the old loop.
     */
    private volatile Thread thread = null;

    // game state
    private int score;
    private String scoreText;

    // letter selector state
    private final String alphabet;
    /**
     * Each letter is an index into alphabet, kept in 0..25 by wrapping in keyPressed.
     */
    private int firstLetter;
    private int secondLetter;
    private int thirdLetter;
    /**
     * Column being edited, clamped to 1..3; paint and keyPressed both read it.
     */
    private int cursor;
    private int letterX;

    // blinking
    private int blinkTick;
    private boolean blinkOn;

    // state
    private HighScores scores;

    /**
     * Constructor
     *
     * @param game
     * @param score 
     */
    public HighScoreEntry( D12Shooter game, int score )
    {
        super();

        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        blinkOn = true;

        this.game = game;
        this.score = score;

        // high score table
        scores = new HighScores();

        // default letters
        firstLetter = 23;
        secondLetter = 23;
        thirdLetter = 23;
        cursor = 1;

        blinkTick = 0;

        // Pads the score with leading zeros to four digits, e.g. 42 gives "0042"; a score of four
        // or more digits gives a negative count, so the loop adds nothing.
        scoreText = "" + score;
        int toAppend = 4 - scoreText.length();
        for ( int i = 0; i < toAppend; i++ )
            scoreText = "0" + scoreText;

        // The thread starts during construction, so blinking and repainting begin before the
        // canvas is shown.
        startThread();
    }

    /**
     * Each call stores a new thread in the field, so any earlier loop sees the mismatch and exits.
     */
    public synchronized void startThread()
    {
        thread = new Thread( this );
        thread.start();
    }
    
    protected void paint( Graphics g )
    {
        // fill the background
        g.setColor( 0x676767 );
        g.fillRect( 0, 0, getWidth(), getHeight() );

        // paint the text lines
        g.setColor( 0xFFFFFF );
        g.setFont( GameGlobals.font );

        // draw the header
        int y = 2;
        g.drawString( "-HIGHSCORE-", GameGlobals.playfieldWidth / 2, y, Graphics.HCENTER | Graphics.TOP );

        // draw the entry box
        y += (GameGlobals.font.getHeight() + 5) * 2;
        String line = "" + alphabet.charAt( firstLetter ) + alphabet.charAt( secondLetter ) + alphabet.charAt( thirdLetter ) + "    " + scoreText;
        g.drawString( line, GameGlobals.playfieldWidth / 2, y, Graphics.HCENTER | Graphics.TOP );
        if ( blinkOn )
        {
            // draw the current position
            y += GameGlobals.font.getHeight() + 1;

            // Starts at the left edge of the centred line and adds the widths of the letters
            // before the cursor; for cursor 3 that is the widths of the first and second letters.
            letterX = ( GameGlobals.playfieldWidth - GameGlobals.font.stringWidth( line ) ) / 2;
            if ( cursor >= 2 )
                letterX += GameGlobals.font.charWidth( alphabet.charAt( firstLetter ) );
            if ( cursor == 3 )
                letterX += GameGlobals.font.charWidth( alphabet.charAt( secondLetter ) );

             // draw cursor
            g.drawLine( letterX, y, letterX + 7, y );
            g.drawLine( letterX, y + 1, letterX + 7, y + 1 );
        }

        // draw the footer
        g.drawString( "-fire to save-", GameGlobals.playfieldWidth / 2, GameGlobals.screenHeight - 2 - GameGlobals.font.getHeight(),
                Graphics.HCENTER | Graphics.TOP );
    }

    /**
     *
     * @param _keyCode
     */
    public void keyPressed( int _keyCode )
    {
        int gameAction = getGameAction( _keyCode );

        if ( gameAction == Canvas.DOWN )
        {
            // toggle letter
            switch ( cursor )
            {
                // DOWN steps backwards, wrapping A (0) to Z (25).
                case 1:
                    firstLetter--;
                    if ( firstLetter < 0 )
                        firstLetter = alphabet.length() - 1;
                    break;
                case 2:
                    secondLetter--;
                    if ( secondLetter < 0 )
                        secondLetter = alphabet.length() - 1;
                    break;
                case 3:
                    thirdLetter--;
                    if ( thirdLetter < 0 )
                        thirdLetter = alphabet.length() - 1;
                    break;
            }

            repaint();
        }
        else if ( gameAction == Canvas.UP )
        {
            // toggle letter
            switch ( cursor )
            {
                // UP steps forwards, wrapping Z (25) to A (0).
                case 1:
                    firstLetter++;
                    if ( firstLetter > alphabet.length() - 1 )
                        firstLetter = 0;
                    break;
                case 2:
                    secondLetter++;
                    if ( secondLetter > alphabet.length() - 1 )
                        secondLetter = 0;
                    break;
                case 3:
                    thirdLetter++;
                    if ( thirdLetter > alphabet.length() - 1 )
                        thirdLetter = 0;
                    break;
            }

            repaint();
        }
        else if ( gameAction == Canvas.LEFT )
        {
            // toggle column
            if ( cursor > 1 )
                cursor--;

            repaint();
        }
        else if ( gameAction == Canvas.RIGHT )
        {
            // toggle column
            if ( cursor < 3 )
                cursor++;

            repaint();
        }
        else if ( gameAction == Canvas.FIRE )
        {
            // The blink thread ends with the entry. The score is saved with the three chosen
            // letters as its name.
            thread = null;
            // The empty strings make each + a string concatenation; adding two chars directly
            // would sum their numeric codes.
            scores.addScore( score, alphabet.charAt( firstLetter ) + "" + alphabet.charAt( secondLetter ) + "" + alphabet.charAt( thirdLetter ) + "" );

            // update scoretable display for redraw
            String scoreTable = "\n";
            // Rows pair names[i] with scores[i]; each row is the name, three spaces and the score
            // padded to four digits, ending in a newline.
            for ( int i = 0; i < scores.names.length; i++ )
            {
                String scoreString;
                scoreString = "" + scores.scores[i];
                int toAppend = 4 - scoreString.length();
                for( int j=0; j<toAppend; j++ )
                {
                    scoreString= "0" + scoreString;
                }

                scoreTable += scores.names[i] + "   " + scoreString + "\n";
            }
            game.showHighScores( scoreTable );
        }
    }

    /**
     * Toggle the cursor every few ticks
     */
    private void blink()
    {
        // The counter runs 0..5, so blinkOn flips on every sixth call, about every 750 ms when
        // each frame takes 125 ms.
        if ( blinkTick <= 4 )
        {
            blinkTick++;
        }
        else
        {
            blinkTick = 0;
            // toggle blink
            blinkOn = !blinkOn;
        }
    }

    /**
     * Main thread
     */
    public void run()
    {
        Thread currentThread = Thread.currentThread();
        try
        {
            while ( currentThread == thread )
            {
                // remember start time for frame timing
                long start = System.currentTimeMillis();

                blink();

                repaint();

                // calculate time taken by single loop
                // if loop took less than 125 ms
                // wait for the remaining time
                long delta = System.currentTimeMillis() - start;
                // The wait must run inside a block synchronized on this, because Object.wait needs
                // the caller to hold that monitor.
                if ( delta < 125 )
                {
                    synchronized ( this )
                    {
                        this.wait( 125 - delta );
                    }
                }
                else
                {
                    // A frame that took 125 ms or more gets no wait, only a yield to other
                    // threads.
                    Thread.yield();
                }
            }
        }
        catch ( InterruptedException e )
        {
        }
    }
}
