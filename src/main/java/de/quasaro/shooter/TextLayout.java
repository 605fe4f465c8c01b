package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines no wider than a pixel width, working as a cursor over the string; callers
 * must call reset() after walking it.
 */
class TextLayout
{
    Font font;
    int width;
    String text;
    int cursor;
    int lineSpacing;
    int height;

	private final FullCanvas owner;


	public TextLayout(FullCanvas aOwner, Font font, String text, int width, int lineSpacing )
	{
		owner = aOwner;
        this.font = font;
        this.text = text;
        this.width = width;
        this.lineSpacing = lineSpacing;

        // The constructor walks every line once to total the height, then rewinds so callers start
        // at the first line.
        int lineEnd = nextLine();
        while ( lineEnd != -1 )
        {
            // Each line adds font height plus spacing, e.g. a 12 pixel font with spacing 5 and 3
            // lines gives 51.
            height += font.getHeight() + lineSpacing;
            lineEnd = nextLine();
        }

        reset();
    }

    /**
     * Start again at the beginning of the text
     */
    public void reset()
    {
        cursor = 0;
    }

    /**
     * Returns height so the display can accurately
     * display the text content
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the end index of the next line, or -1 at the end of the text
     */
    public int nextLine()
    {
        // start from the cursor position
        int lineEnd = cursor;
        int length = text.length();

        // if at end, then return -1
        if ( cursor >= length )
            return -1;
        
        int lineStart = cursor;
        while ( true )
        {
            // scan ahead to the end of the current word
            if ( lineEnd < length && text.charAt( lineEnd ) > ' ' )
            {
                lineEnd++;
                continue;
            }
            int lineLengthPixels = font.stringWidth( text.substring( lineStart, lineEnd ) );

            // check if we need to clip the word we're down
            if ( cursor == lineStart && lineLengthPixels > width )
            {
                // need to clip the last word
                while ( font.stringWidth( text.substring( lineStart, --lineEnd ) ) > width );
                cursor = lineEnd;
                // the next line goes on inside the word: there is no separator to skip
                return cursor;
            }

            if ( lineLengthPixels <= width )
            {
                // write over the cursor value because width is within acceptable contraints
                cursor = lineEnd; // point at space before end of word
            }

            // conditions to terminate scanning
            // 1. exceeds line length
            // 2. scanned to end
            // 3. read a linefeed character
            if ( lineLengthPixels > width || lineEnd >= length || text.charAt( lineEnd ) == '\n' )
                break;

            // step over the separator
            lineEnd++;
        }

        // if past end of writeable buffer then return the cursor
        if ( cursor >= length )
        {
            return cursor;
        }
        // else skip the whitespace before next word/character
        else
        {
            // Skips the one separator after the line, so the next line does not start with it.
            cursor++;
        }

        return cursor;
    }
}
