/*
 * Draws a title, word-wrapped body text and a centred "-fire to return-" footer on a full-screen
 * canvas, all offset vertically by scrollY. The constructor sizes a TextLayout to the width minus
 * both side margins and adds its height to contentHeight. Up and down keys move scrollY one line
 * pitch at a time, within limits set by contentHeight and maxScroll. updateArrows then refreshes
 * the scroll indicators and repaints, and FIRE returns to the game's menu.
 */
package de.quasaro.shooter;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows some info (like 'About' or 'Help') on the screen and
 * allows the user to read it before quitting. Shows arrows up
 * and down if the text does not fit on the screen and it is possible
 * to scroll the page.
 */
public class MessageScreen extends FullCanvas
{
    private D12Shooter game = null;
    private Font font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    private final String text;
    private final String title;
    private TextLayout paginator;
    private final int margin = 2;
    private final int padding = margin;
    private int scrollY;
    private int maxScroll;
    private int contentHeight;
    private int sideMargin;
    private int lineSpacing;
    private boolean showUpArrow;
    private boolean showDownArrow;
    private boolean centeredText;
    private boolean centeredTitle;

    public MessageScreen(D12Shooter shooter,
            String text, String title,
            boolean centeredText, boolean centeredTitle )
    {
        game = shooter;
        this.centeredText = centeredText;
        this.centeredTitle = centeredTitle;
        sideMargin = 7;
        lineSpacing = 5;
        this.text = text;
        // Fixed reserve before the wrapped text is added: two line pitches plus 10 pixels. With a
        // 12-pixel font and lineSpacing 5 this is 2 * 17 + 10 = 44.
        contentHeight = 2 * ( font.getHeight() + lineSpacing ) +
                10;
        this.title = title;
        if ( !title.equals( "" ) )
            contentHeight += font.getHeight() + lineSpacing;
        scrollY = margin;
        // Scroll limit used by scrollUp and updateArrows: screen height plus one font height, e.g.
        // 128 + 12 = 140. Content may move up while scrollY + contentHeight is at least this
        // value.
        maxScroll = getHeight() + font.getHeight();
        paginator = new TextLayout(this,
                font, text, getWidth() -
                2*sideMargin, lineSpacing);
        contentHeight += paginator.getHeight();
        showUpArrow = false;
        if ( paginator.getHeight() > getHeight() ) {
            showDownArrow = true;
        }
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
    }

    protected void paint(Graphics g) {
        g.setColor(0x676767);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0xffffff);
        g.setFont(font);
        if ( centeredTitle )
            g.drawString(title, getWidth() / 2,
                    scrollY, Graphics.HCENTER|Graphics.TOP);
        else
            g.drawString(title, margin,
                    scrollY, Graphics.LEFT|Graphics.TOP);
        int lineStart = 0;
        // paint uses scrollY as a running y cursor for each row and restores it afterwards, so
        // painting never changes the scroll position.
        int savedScrollY = scrollY;
        scrollY += font.getHeight() + 5;
        // nextLine gives the end index of the next wrapped line, or -1 when none is left. Each row
        // is the substring from the previous end to this one.
        for ( int lineEnd = paginator.nextLine(); lineEnd != -1; lineEnd =
                paginator.nextLine() ) {
            if ( centeredText )
                g.drawString(text.substring(lineStart,lineEnd),
                    getWidth() / 2, scrollY,
                    Graphics.HCENTER|Graphics.TOP);
            else
                g.drawString(text.substring(lineStart,lineEnd),
                    margin, scrollY,
                    Graphics.LEFT|Graphics.TOP);
            scrollY += font.getHeight() + lineSpacing;
            lineStart = lineEnd;
        }
        // The layout keeps its position between nextLine calls, so it is reset here so that the
        // next paint starts from the first line again.
        paginator.reset();
        scrollY += font.getHeight() + 5;
        g.drawString("-fire to return-",
            getWidth() / 2, scrollY,
            Graphics.HCENTER|Graphics.TOP);
        scrollY = savedScrollY;
        if ( showUpArrow ) {
            g.drawLine(getWidth()-5,1,
                getWidth()-5,1);
            g.drawLine(getWidth()-6,2,
                getWidth()-3,2);
            g.drawLine(getWidth()-7,3,
                getWidth()-2,3);
        }
        if ( showDownArrow ) {
            g.drawLine(getWidth()-5,getHeight()-2,
                getWidth()-5,getHeight()-2);
            g.drawLine(getWidth()-6,getHeight()-3,
                getWidth()-3,getHeight()-3);
            g.drawLine(getWidth()-7,getHeight()-4,
                getWidth()-2,getHeight()-4);
        }
    }

    private void updateArrows() {
        if ( scrollY + contentHeight >= maxScroll ) {
            showDownArrow = true;
        } else {
            showDownArrow = false;
        }
        if ( scrollY < margin ) {
            showUpArrow = true;
        } else {
            showUpArrow = false;
        }
        repaint();
    }

    /**
     * Moves the content up one pitch while its bottom is still at or beyond maxScroll. With
     * contentHeight 200, maxScroll 140 and pitch 17, scrollY goes 2, -15, -32, -49, -66 and then
     * stops, because -66 + 200 < 140.
     */
    private void scrollUp() {
        if ( scrollY + contentHeight >= maxScroll )
            scrollY -= font.getHeight() + lineSpacing;
        updateArrows();
    }

    /**
     * Moves the content down one pitch while scrollY is above margin. The steps match those of
     * scrollUp, so from -66 it returns exactly to 2 and stops there.
     */
    private void scrollDown() {
        if ( scrollY < margin )
            scrollY += font.getHeight() + lineSpacing;
        updateArrows();
    }

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // DOWN reveals lower text by calling scrollUp, and UP calls scrollDown. Actions other than
        // these and FIRE are ignored.
        if ( action == Canvas.DOWN ) {
            scrollUp();
        } else
        if ( action == Canvas.UP ) {
            scrollDown();
        } else {
            if ( action == Canvas.FIRE )
                game.showMenu();
        }
    }

}
