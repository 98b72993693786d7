package com.a.a.a;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Draws one frame of a strip of equal frames laid side by side, and numbers from a strip of the ten digits.
public final class SpriteDrawer {

	public final void drawFrame(Graphics g, Image img, int x, int y, int frame, int frameCount, int anchor) {
		int w = img.getWidth() / frameCount;
		g.drawRegion(img, frame * w, 0, w, img.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
	}

	public final void drawNumber(Graphics g, Image img, int value, int x, int y, int spacing, int anchor) {
		drawDigits(g, img, value, x, y, spacing, 1, anchor);
	}

	// The number padded with zeros to the given count of digits, placed as a whole by anchor.
	public final void drawDigits(Graphics g, Image img, int value, int x, int y, int spacing, int digits, int anchor) {
		String text = String.valueOf(Math.abs(value));
		while (text.length() < digits) {
			text = "0" + text;
		}
		int w = img.getWidth() / 10;
		int h = img.getHeight();
		int total = text.length() * w + (text.length() - 1) * spacing;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		for (int i = 0; i < text.length(); i++) {
			drawFrame(g, img, x + i * (w + spacing), y, text.charAt(i) - '0', 10, Graphics.TOP | Graphics.LEFT);
		}
	}
}
