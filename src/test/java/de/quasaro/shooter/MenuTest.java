/*
 * Checks how the menu bar moves, that each entry opens its screen, how the Instructions and
 * Credits popups scroll, and how TextLayout breaks text into lines. The MIDlet starts once for the
 * class. Before each test the menu is shown again and the bar is put on the top entry, which
 * select() counts from.
 */
package de.quasaro.shooter;

import static de.quasaro.shooter.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 8: the menu, and the Instructions and Credits popups. */
public class MenuTest {

	private static D12Shooter midlet;
	private MenuCanvas menu;

	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = startToMenu();
	}

	@Before
	public void showMenu() throws Exception {
		midlet.showMenu();
		menu = waitFor(MenuCanvas.class, 2000);
		// Four UPs reach entry 0 from any of the five entries, since the bar stops at the top.
		for (int i = 0; i < 4; i++) {
			press(Canvas.UP);
		}
	}

	private void select(int entry) throws Exception {
		for (int i = 0; i < entry; i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
	}

	@Test
	public void barStaysOnTheFiveEntriesAndFireOpensEach() throws Exception {
		// UP on the first entry leaves the bar there, and six DOWNs stop it on the fifth, so the
		// bar never wraps.
		press(Canvas.UP);
		assertEquals(0, getInt(menu, "selected"));
		assertEquals(GameGlobals.top + 1, getInt(menu, "cursorY"));
		for (int i = 0; i < 6; i++) {
			press(Canvas.DOWN);
		}
		assertEquals(4, getInt(menu, "selected"));
		// Each entry is 11 pixels below the last, so entry 4 sits 4 * 11 = 44 pixels under entry
		// 0.
		assertEquals(GameGlobals.top + 1 + 4 * 11, getInt(menu, "cursorY"));

		String[] titles = { "-INSTRUCTIONS-", "-CREDITS-", "-HIGHSCORE-" };
		// Entries 1 to 3 open popups checked by title. Entry 0 starts a game, whose loop is halted
		// so its thread stops within this test.
		for (int entry = 1; entry <= 3; entry++) {
			// This calls the @Before step again, to return to the menu with the bar on top.
			showMenu();
			select(entry);
			assertEquals(titles[entry - 1], get(waitFor(TextPopup.class, 1000), "title"));
		}
		showMenu();
		select(0);
		waitFor(GameCanvas.class, 1000);
		halt((GameLoop) get(midlet, "engine"));
	}

	@Test
	public void textPopupsScrollALineAtATimeAndFireReturns() throws Exception {
		for (int entry = 1; entry <= 2; entry++) {
			showMenu();
			select(entry);
			TextPopup popup = waitFor(TextPopup.class, 1000);
			// A line is the font height plus 5 pixels, the same spacing lines() gives TextLayout.
			// scrollY starts at 2 and each DOWN lowers it by one line.
			int line = font().getHeight() + 5;
			assertEquals(2, getInt(popup, "scrollY"));
			// atBottom flags hidden text below and atTop hidden text above. Both popups start with
			// more text below.
			assertTrue("more text below", (Boolean) get(popup, "atBottom"));
			assertFalse((Boolean) get(popup, "atTop"));

			press(Canvas.DOWN);
			assertEquals(2 - line, getInt(popup, "scrollY"));
			assertTrue((Boolean) get(popup, "atTop"));
			// lines counts the DOWNs until atBottom turns false. One more DOWN must leave scrollY
			// at 2 - lines * line, and lines + 1 UPs must bring it back to exactly 2.
			int lines = 1;
			while ((Boolean) get(popup, "atBottom")) {
				press(Canvas.DOWN);
				lines++;
			}
			press(Canvas.DOWN);
			assertEquals("stops at the end", 2 - lines * line, getInt(popup, "scrollY"));

			for (int i = 0; i < lines + 1; i++) {
				press(Canvas.UP);
			}
			assertEquals("stops at the start", 2, getInt(popup, "scrollY"));
			assertFalse((Boolean) get(popup, "atTop"));
			assertTrue((Boolean) get(popup, "atBottom"));

			press(Canvas.FIRE);
			waitFor(MenuCanvas.class, 1000);
		}
	}

	/** The font that TextPopup writes with. */
	private static Font font() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * nextLine() gives the end index of each line in turn and -1 when the text is used up, so each
	 * line runs from the previous end. The height check holds TextLayout to font height plus 5 per
	 * line.
	 */
	private static List<String> lines(String text, int width) {
		Font font = font();
		TextLayout layout = new TextLayout(null, font, text, width, 5);
		List<String> lines = new ArrayList<String>();
		int start = 0;
		for (int end = layout.nextLine(); end != -1; end = layout.nextLine()) {
			lines.add(text.substring(start, end));
			start = end;
		}
		assertEquals(lines.size() * (font.getHeight() + 5), layout.getHeight());
		return lines;
	}

	@Test
	public void textWrapsToTheWidth() throws Exception {
		Font font = font();
		// The width just fits "two words", so the first line keeps its trailing space.
		int width = font.stringWidth("two words");
		List<String> wrapped = lines("two words and three more words", width);
		assertEquals("two words ", wrapped.get(0));
		assertEquals(4, wrapped.size());

		// A newline ends its line and stays at the end of it.
		List<String> broken = lines("one\ntwo", width);
		assertEquals("one\n", broken.get(0));
		assertEquals("two", broken.get(1));

		// A word wider than the line is split into pieces that each fit and that join back to the
		// whole word.
		String longWord = "abcdefghijklmnopqrstuvwxyz";
		List<String> pieces = lines(longWord, width);
		assertTrue(pieces.size() > 1);
		assertEquals(longWord, String.join("", pieces));
		for (String piece : pieces) {
			assertTrue(piece + " fits", font.stringWidth(piece.trim()) <= width);
		}
	}
}
