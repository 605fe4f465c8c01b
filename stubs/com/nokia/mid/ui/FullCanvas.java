// Stand-in for the FullCanvas of Nokia's UI API, which no registry serves: a Canvas that takes the
// whole screen from its construction.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
