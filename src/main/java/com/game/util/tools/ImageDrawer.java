package com.game.util.tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Draws a picture, whole or one frame of a strip, turned by a Sprite.TRANS_* transform.
public final class ImageDrawer {

    public static void draw(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void draw(Graphics g, Image img, int x, int y, int anchor, int transform) {
        draw(g, img, x, y, 0, 1, anchor, transform);
    }

    public static void draw(Graphics g, Image img, int x, int y, int frame, int frameCount, int anchor, int transform) {
        int w = img.getWidth() / frameCount;
        g.drawRegion(img, frame * w, 0, w, img.getHeight(), transform, x, y, anchor);
    }
}
