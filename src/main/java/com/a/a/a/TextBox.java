/*
 * Lays out wrapped text in eight independent slots, each keeping its own scroll position from
 * frame to frame. drawText wraps the text through a shared cache, recomputes the slot's line
 * counts, clamps the offset with scroll, and then draws only the visible lines. Callers move text
 * with scroll and read the counts with getPage.
 */
package com.a.a.a;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Wrapped text in slots that scroll line by line; a slot starts at its top whenever its text changes.
public final class TextBox {
	private String[] texts = new String[8];

	// per slot: first visible line, number of scroll positions, visible lines, total lines
	private int[][] pages = new int[8][];

	public TextBox() {
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new int[]{0, 1, 0, 0};
		}
	}

	public final void drawText(Graphics g, String text, int x, int y, int w, int h, int[] color, int[] shadow, int lineGap, int slot) {
		Vector lines = wrap(g.getFont(), text, w);
		int lineHeight = getHeight(g) + lineGap;
		int[] page = pages[slot];
		// Comparing with the slot's last text keeps the scroll offset across frames until the text
		// changes.
		if (!text.equals(texts[slot])) {
			texts[slot] = text;
			page[0] = 0;
		}
		page[3] = lines.size();
		// Example: 10 lines in a 100-pixel box with 20-pixel lines gives 5 visible lines and 6
		// scroll positions, so the first visible line runs from 0 to 5.
		page[2] = Math.max(1, Math.min(h / lineHeight, page[3]));
		page[1] = Math.max(1, page[3] - page[2] + 1);
		// Pulls an offset left over from a longer text back into the new range.
		scroll(slot, 0);
		for (int i = 0; i < page[2] && page[0] + i < page[3]; i++) {
			drawString(g, (String) lines.elementAt(page[0] + i), x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT, color, shadow);
		}
	}

	public final void drawText(Graphics g, String text, int x, int y, int w, int[] color, int[] shadow, int lineGap, int slot) {
		// With unbounded height every line is visible, so page[1] becomes 1 and the text cannot
		// scroll.
		drawText(g, text, x, y, w, Integer.MAX_VALUE, color, shadow, lineGap, slot);
	}

	// In the graphics' current colour, without shadow.
	public final void drawText(Graphics g, String text, int x, int y, int w, int h, int lineGap, int slot) {
		drawText(g, text, x, y, w, h, null, null, lineGap, slot);
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor, int[] color, int[] shadow) {
		if (shadow != null) {
			g.setColor(shadow[0], shadow[1], shadow[2]);
			// The shadow is the same text one pixel lower, drawn first so the main text covers it.
			g.drawString(text, x, y + 1, anchor);
		}
		if (color != null) {
			g.setColor(color[0], color[1], color[2]);
		}
		g.drawString(text, x, y, anchor);
	}

	public final int getHeight(Graphics g) {
		return g.getFont().getHeight();
	}

	public final int[] getPage(int slot) {
		return pages[slot];
	}

	public final void scroll(int slot, int delta) {
		int[] page = pages[slot];
		page[0] = Math.max(0, Math.min(page[0] + delta, page[1] - 1));
	}

	public final void reset() {
		for (int i = 0; i < pages.length; i++) {
			pages[i][0] = 0;
		}
	}

	// Breaks the text into lines no wider than w: '*' starts a new line; Chinese breaks at any character, other words at their last space.
	private Vector wrap(Font font, String text, int w) {
		// Results stay in the shared AppLog cache, keyed only by width and text.
		String key = w + ":" + text;
		Vector lines = (Vector) AppLog.cache.get(key);
		if (lines != null) {
			return lines;
		}
		lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lastSpace = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '*') {
				lines.addElement(line.toString());
				line.setLength(0);
				lastSpace = -1;
				continue;
			}
			// A character that would push a non-empty line past w closes it; a single character
			// wider than w still gets a line of its own.
			if (line.length() > 0 && font.stringWidth(line.toString() + c) > w) {
				String full = line.toString();
				line.setLength(0);
				// Below 0x2E80 the word after the last space moves to the next line; lastSpace > 0
				// keeps a leading space from producing an empty line.
				if (c < 0x2E80 && c != ' ' && lastSpace > 0) {
					lines.addElement(full.substring(0, lastSpace));
					line.append(full.substring(lastSpace + 1));
				} else {
					lines.addElement(full);
				}
				lastSpace = -1;
				// A space at the break is dropped instead of starting the next line.
				if (c == ' ') {
					continue;
				}
			}
			if (c == ' ') {
				lastSpace = line.length();
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		AppLog.cache.put(key, lines);
		return lines;
	}
}
