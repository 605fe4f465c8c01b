// Stand-in for the DirectGraphics of Nokia's UI API, which no registry serves: the two calls the
// menu makes, with colours in ARGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
