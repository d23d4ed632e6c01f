// The game's text drawing: one lcdui font for measuring, wrapping and drawing strings.
package sk.minotra.soccer;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import platform.graphics.Canvas;

public final class TextRenderer {
	/** Every text is drawn over the dark bars and boxes, so it is light. */
	private static final int TEXT_COLOR = 0xFFFFFF;
	/**
	 * Measuring, wrapping and drawing all use this one font, so the widths wrap computes match
	 * what draw puts on screen.
	 */
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

	private TextRenderer() {
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	public static int getWidth(String text) {
		return text == null ? 0 : font.stringWidth(text);
	}

	/** Draws text with its top-left corner at x, y in the text colour. */
	public static void draw(Canvas canvas, int x, int y, String text) {
		if (text == null) {
			return;
		}
		Graphics g = canvas.getGraphics();
		g.setFont(font);
		g.setColor(TEXT_COLOR);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Breaks text into lines no wider than width, at spaces and at every '\n'. A word wider than
	 * the line gets a line of its own; an empty paragraph gives an empty line.
	 */
	public static Vector wrap(String text, int width) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}
		int start = 0;
		// The test is <= so that text ending in '\n', or empty text, still gives its empty last
		// paragraph; e.g. "a\n" gives the lines "a" and "".
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrapParagraph(text.substring(start, end), width, lines);
			start = end + 1;
		}
		return lines;
	}

	private static void wrapParagraph(String paragraph, int width, Vector lines) {
		StringBuffer line = new StringBuffer();
		int pos = 0;
		int length = paragraph.length();
		while (pos < length) {
			while (pos < length && paragraph.charAt(pos) == ' ') {
				pos++;
			}
			if (pos >= length) {
				break;
			}
			int wordEnd = paragraph.indexOf(' ', pos);
			if (wordEnd < 0) {
				wordEnd = length;
			}
			String word = paragraph.substring(pos, wordEnd);
			pos = wordEnd;
			// The first word of a line is taken whatever its width, so a word wider than the line
			// overflows instead of looping forever.
			if (line.length() == 0) {
				line.append(word);
			} else if (font.stringWidth(line.toString()) + font.charWidth(' ') + font.stringWidth(word) <= width) {
				line.append(' ').append(word);
			} else {
				lines.addElement(line.toString());
				line.setLength(0);
				line.append(word);
			}
		}
		// The pending line is always added, so every paragraph gives at least one line, which is
		// empty for "" or all spaces.
		lines.addElement(line.toString());
	}
}
