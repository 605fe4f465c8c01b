// Stand-in for the DirectUtils of Nokia's UI API, which no registry serves: hands out a
// DirectGraphics over a MIDP Graphics. A polygon is filled into an ARGB image with MIDP's
// Image.createRGBImage, so that drawing it blends the alpha of the colour.
package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {

			// fills the pixels whose centres lie inside the polygon (even-odd rule)
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
					int argbColor) {
				int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
				int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
				for (int i = 0; i < nPoints; i++) {
					minX = Math.min(minX, xPoints[xOffset + i]);
					maxX = Math.max(maxX, xPoints[xOffset + i]);
					minY = Math.min(minY, yPoints[yOffset + i]);
					maxY = Math.max(maxY, yPoints[yOffset + i]);
				}
				int width = maxX - minX;
				int height = maxY - minY;
				if (width <= 0 || height <= 0) {
					return;
				}
				int[] pixels = new int[width * height];
				double[] crossings = new double[nPoints];
				for (int row = 0; row < height; row++) {
					double centre = minY + row + 0.5;
					int count = 0;
					for (int i = 0; i < nPoints; i++) {
						int j = (i + 1) % nPoints;
						double x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
						double x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
						if ((y1 <= centre) != (y2 <= centre)) {
							crossings[count++] = x1 + (centre - y1) * (x2 - x1) / (y2 - y1);
						}
					}
					Arrays.sort(crossings, 0, count);
					for (int k = 0; k + 1 < count; k += 2) {
						int from = (int) Math.ceil(crossings[k] - 0.5) - minX;
						int to = (int) Math.ceil(crossings[k + 1] - 0.5) - minX;
						if (to > from) {
							Arrays.fill(pixels, row * width + from, row * width + to, argbColor);
						}
					}
				}
				g.drawImage(Image.createRGBImage(pixels, width, height, true), minX, minY,
						Graphics.LEFT | Graphics.TOP);
			}

			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Nokia's DirectGraphics flips and rotates by these flags; this stub throws on any
				// of them instead.
				if (manipulation != 0) {
					throw new IllegalArgumentException("this stand-in draws images unmanipulated only");
				}
				g.drawImage(img, x, y, anchor);
			}
		};
	}
}
