package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable screen showing a title and a block of wrapped text.
 */
public class TextPopup extends FullCanvas
{
    private final int marginX = 2;
    private final int marginY = 2;

    private D12Shooter game = null;

    private Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    private final String text;  // text in the popup
    private final String title; // title in the popup
    private TextLayout layout;

    private int scrollY;        // offset of text scrolled up the screen
    private int contentHeight;  // height of visible area used to scroll text
    private int totalHeight;    // total height of the text (may be greater than content area)
    private int inset;          // distance from the edge of the screen for the text
    private int lineSpacing;    // padding between lines

    private boolean atTop;      // if true, the text is scrolled up and the upper arrow is shown
    private boolean atBottom;   // if true, more text is below and the lower arrow is shown
    private boolean centered;
    private boolean titleCentered;
    /**
     * Constructor
     *
     * @param game
     * @param text
     */
    public TextPopup( D12Shooter game, String text, String title, boolean centered, boolean titleCentered )
    {
        super();
        
        this.game = game;
        this.centered= centered;
        this.titleCentered= titleCentered;

        inset = 7;
        lineSpacing = 5;

        this.text = text;

        // 2 lines for top and bottom
        // 5 width of top and bottom boxes 
        totalHeight = (2 * (font.getHeight() + lineSpacing)) + 10;

        this.title= title;
        // An empty title adds no line.
        if ( !title.equals( "" ) )
        {
            totalHeight += font.getHeight() + lineSpacing;        
        }
                

        this.scrollY = marginY;
        // The visible area is taken as one font height taller than the screen.
        this.contentHeight = getHeight() + font.getHeight();

        layout = new TextLayout( this, font, text, getWidth() - (inset * 2), lineSpacing );
            
        totalHeight += layout.getHeight();
            
        atTop = false;
        // atBottom starts true only when the wrapped text alone is taller than the screen; atTop
        // starts false because scrollY begins at marginY.
        if ( layout.getHeight() > getHeight() )
            atBottom = true;

        try
        {
            setup();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Setup the text resources for the screen
     */
    private void setup() throws Exception
    {
    }

    /**
     * scrollY is advanced line by line while painting and restored before returning, so every
     * paint starts from the same scroll offset.
     */
    protected void paint( Graphics g )
    {
        // fill the background
        g.setColor( 0x676767 );
        g.fillRect( 0, 0, getWidth(), getHeight() );

        // paint the text lines
        g.setColor( 0xFFFFFF );
        g.setFont( font );

        // draw the header
        if ( titleCentered )
            g.drawString( title, getWidth() / 2, scrollY, Graphics.HCENTER | Graphics.TOP );
        else
            g.drawString( title, marginX, scrollY, Graphics.LEFT | Graphics.TOP );

        // draw the main block
        int lineStart = 0;
        int pos = scrollY;
        // The block starts one font height plus 5 pixels below the title line.
        scrollY += font.getHeight() + 5;  // line padding
        int lineEnd = layout.nextLine();
        while ( lineEnd != -1 )
        {
            if ( centered )
                g.drawString( text.substring( lineStart, lineEnd ).replace( '\n', ' ' ), getWidth() / 2, scrollY, Graphics.HCENTER | Graphics.TOP );
            else
                g.drawString( text.substring( lineStart, lineEnd ).replace( '\n', ' ' ), marginX, scrollY, Graphics.LEFT | Graphics.TOP );

            scrollY += font.getHeight() + lineSpacing;
            lineStart = lineEnd;
            lineEnd = layout.nextLine();
        }
        // The layout keeps a cursor between calls; resetting it lets the next paint walk the text
        // from the start again.
        layout.reset();

        // draw the footer
        scrollY += font.getHeight() + 5;
        g.drawString( "-fire to return-", getWidth() / 2, scrollY, Graphics.HCENTER | Graphics.TOP );

        // Without this restore, each repaint would push the text further down the screen.
        scrollY= pos; // return cursor to original content position

        // draw the top arrows
        if ( atTop )
        {
            g.drawLine( getWidth() - 5, 1, getWidth() - 5, 1 );
            g.drawLine( getWidth() - 6, 2, getWidth() - 3, 2 );
            g.drawLine( getWidth() - 7, 3, getWidth() - 2, 3 );
        }

        // draw the bottom arrows
        if ( atBottom )
        {
            g.drawLine( getWidth() - 5, getHeight() - 2, getWidth() - 5, getHeight() - 2 );
            g.drawLine( getWidth() - 6, getHeight() - 3, getWidth() - 3, getHeight() - 3 );
            g.drawLine( getWidth() - 7, getHeight() - 4, getWidth() - 2, getHeight() - 4 );
        }
    }
    
    /**
     * 2 cases:
     * more text below
     * text scrolled up
     */
    private void updateScrollIndicators()
    {
        // The lower arrow stays on while the end of the content reaches or passes the visible
        // area.
        if ( scrollY + totalHeight < contentHeight )
        {
            atBottom = false;
        }
        else
        {
            atBottom = true;
        }

        // scrollY below marginY means the text has been moved up past its starting position.
        if ( scrollY < marginY )
        {
            atTop = true;
        }
        else
            atTop = false;

        repaint();
    }
    
    /**
     * Move the text up by one line
     */
    private void scrollUp()
    {
        // adjust lines visible
        if ( scrollY + totalHeight >= contentHeight )
        {
            // more text below the visible area
            scrollY -= (font.getHeight() + lineSpacing);
        }
        updateScrollIndicators();
    }
    
    /**
     * Move the text down by one line
     */
    private void scrollDown()
    {
        // adjust lines visible
        if ( scrollY < marginY )
        {
            // text is scrolled up, move it back
            scrollY += (font.getHeight() + lineSpacing);
        }
        updateScrollIndicators();
    }

    /**
     *
     * @param _keyCode
     */
    public void keyPressed( int _keyCode )
    {
        int gameAction = getGameAction( _keyCode );

        // DOWN moves the text up and UP moves it down, so the view follows the key direction.
        if ( gameAction == Canvas.DOWN )
            scrollUp();
        else if ( gameAction == Canvas.UP )
            scrollDown();
        else if ( gameAction == Canvas.FIRE )
        {
            game.showMenu();
        }
    }
}
