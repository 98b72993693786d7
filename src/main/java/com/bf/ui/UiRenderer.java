/*
 * Draws screen effects and UI chrome on MIDP Graphics through one shared instance: off-view tests
 * against the TileMap view, a flash sequence, tiled and scrolling backgrounds, a timed message box
 * and a framed panel. Timed effects compare AppLog.currentTime with their own last-time fields, so
 * each draw method advances only when it is called every frame. startFlash must run before
 * drawFlash shows anything, since it sets the flag and fills the snapshot. showMessage arms the
 * state that drawMessage renders, grows with drawPanel and expires.
 */
package com.bf.ui;

import com.a.a.a.AppLog;
import com.a.a.a.engine.GameEngine;
import com.a.a.a.engine.Scene;
import com.game.util.tools.ImageDrawer;
import com.bf.c.map.TileMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
    /**
     * The constructor also assigns this field, so the most recently built renderer replaces it.
     */
    public static UiRenderer instance = new UiRenderer();

    private int tileWidth = 32;
    private int tileHeight = 32;

    private boolean flashing = false;
    /**
     * One entry per flash frame: -1 fills the screen black, and any other value is how many times
     * the image is tiled over the screen.
     */
    private int[] flashOffsets = {1, -1, 1};
    private int frameInterval = 20;
    private long lastFlashTime;
    private int flashFrame;
    private int[] savedClip = new int[4];
    private int tileColumns;
    private int tileRows;
    private int imageWidth;
    private int imageHeight;
    private static Image snapshot;

    private int offsetX = 0;
    private int offsetY = 0;
    private int scrollDx = 1;
    private int scrollDy = 1;
    private int scrollInterval = 25;
    private long lastScrollTime;

    private boolean messageVisible;
    private String messageText = "";
    private int messageDuration = 1500;
    private long messageStartTime;
    private int textOffsetY = 0;

    private int hintOffset = 0;

    private long lastStepTime;
    /**
     * Rows of {horizontal inset, vertical inset} for the message panel; stepIndex picks the row,
     * and later rows shrink the inset to zero so the panel widens.
     */
    private int[][] paddingTable = {{50, 6}, {30, 4}, {10, 2}, {0, 0}};
    private int stepIndex;

    public UiRenderer() {
        instance = this;
    }

    /**
     * Reports whether a position lies outside the view plus a one-tile margin; with viewWidth 240,
     * 272 is inside, while 273 and -33 are outside.
     */
    public final boolean isOutsideX(int pos) {
        if (TileMap.instance.viewWidth + tileWidth >= pos && pos >= -tileWidth) {
            return false;
        }
        return true;
    }

    public final boolean isOutsideY(int pos) {
        if (TileMap.instance.viewHeight + tileHeight >= pos && pos >= -tileHeight) {
            return false;
        }
        return true;
    }

    public final void drawFlash(Graphics graphics, Image image) {
        if (flashing) {
            // Integer division makes this 1 for three frames, so only frame 0 redraws the captured
            // snapshot centred before that frame's effect is drawn over it.
            if (flashFrame < flashOffsets.length / 2) {
                ImageDrawer.draw(graphics, snapshot, Scene.screenWidth / 2, Scene.screenHeight / 2, 3);
            }
            graphics.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
            if (flashOffsets[flashFrame] == -1) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
            } else {
                int repeat = flashOffsets[flashFrame];
                for (int i = 0; i < repeat; i++) {
                    fillTiled(graphics, image, 0, 0, Scene.screenWidth, Scene.screenHeight);
                }
            }
            // Advances at most one frame per call once 20 ms have passed; after the last frame it
            // wraps to 0 and clears the flag, ending the flash.
            if (AppLog.currentTime - lastFlashTime >= frameInterval) {
                lastFlashTime = AppLog.currentTime;
                flashFrame++;
                if (flashFrame >= flashOffsets.length) {
                    flashFrame = 0;
                    flashing = false;
                }
            }
        }
    }

    public final void startFlash() {
        flashing = true;
        // The snapshot is static and is reallocated only when it is missing or the buffer size has
        // changed.
        if (snapshot == null || GameEngine.instance.getBuffer().getWidth() != snapshot.getWidth() || GameEngine.instance.getBuffer().getHeight() != snapshot.getHeight()) {
            snapshot = Image.createImage(GameEngine.instance.getBuffer().getWidth(), GameEngine.instance.getBuffer().getHeight());
        }
        snapshot.getGraphics().drawImage(GameEngine.instance.getBuffer(), 0, 0, 20);
        flashFrame = 0;
        AppLog.textBox.reset();
    }

    public final void fillTiled(Graphics graphics, Image image, int x, int y, int w, int h) {
        // The caller's clip is saved so tiling can be clipped to the target rectangle and then
        // restored.
        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();
        graphics.setClip(x, y, w, h);
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        tileColumns = w / imageWidth;
        tileRows = h / imageHeight;
        // Counts round up so a partial tile covers the remainder: a width of 240 over 32-pixel
        // tiles gives 7 remainder 16, so 8 columns.
        if (w % imageWidth != 0) {
            tileColumns++;
        }
        if (h % imageHeight != 0) {
            tileRows++;
        }
        for (int row = 0; row < tileRows; row++) {
            for (int col = 0; col < tileColumns; col++) {
                ImageDrawer.draw(graphics, image, x + col * imageWidth, y + row * imageHeight, 20);
            }
        }
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    public final void drawScrollingBackground(Graphics graphics, Image image) {
        // Two extra columns and rows keep the screen covered while the grid is shifted left and up
        // by up to one image size.
        for (int col = 0; col < Scene.screenWidth / image.getWidth() + 2; col++) {
            for (int row = 0; row < Scene.screenHeight / image.getHeight() + 2; row++) {
                ImageDrawer.draw(graphics, image, offsetX + col * image.getWidth(), offsetY + row * image.getHeight(), 20);
            }
        }
        if (AppLog.currentTime - lastScrollTime >= scrollInterval) {
            lastScrollTime = AppLog.currentTime;
            offsetX -= scrollDx;
            offsetY -= scrollDy;
            // Adding the size back keeps the offset between minus one image size and zero; with a
            // width of 32, an offset of -32 becomes 0 and the pattern loops.
            if (image.getWidth() + offsetX <= 0) {
                offsetX = image.getWidth() + offsetX;
            }
            if (image.getHeight() + offsetY <= 0) {
                offsetY = image.getHeight() + offsetY;
            }
        }
    }

    public final void drawMessage(Graphics graphics, Image image, Image image2, int[] fillColor) {
        if (messageVisible) {
            if (stepIndex != 0) {
                // No panel is drawn at step 0. Its height is the text line height times one more
                // than element 3 of getPage(4), less twice the vertical inset.
                drawPanel(graphics, image, new Image[]{image2}, Scene.offsetX + 10 + paddingTable[stepIndex][0], Scene.offsetY + Scene.initialHeight / 3 + paddingTable[stepIndex][1],
                        Scene.initialWidth - 20 - (paddingTable[stepIndex][0] << 1), AppLog.textBox.getHeight(graphics) * (AppLog.textBox.getPage(4)[3] + 1) - (paddingTable[stepIndex][1] << 1), new int[]{0}, fillColor);
            }
            int width = image2.getWidth();
            // Text is inset by the edge image's width on both sides. textOffsetY, set to the
            // screen height by showMessage, keeps the text off the bottom until the final step
            // resets it.
            AppLog.textBox.drawText(graphics, messageText, Scene.offsetX + 10 + width, Scene.offsetY + Scene.initialHeight / 3 + AppLog.textBox.getHeight(graphics) / 2 + textOffsetY, Scene.initialWidth - 20 - (width << 1), AppLog.textBox.getHeight(graphics) * 10,
                    Palette.accentColor, Palette.accentShadowColor, 1, 4);
            if (stepIndex < paddingTable.length - 1) {
                // The step advances on every call in which the clock has not gone back since the
                // last step, so the panel grows frame by frame.
                if (AppLog.currentTime - lastStepTime >= 0L) {
                    lastStepTime = AppLog.currentTime;
                    stepIndex++;
                }
            } else {
                textOffsetY = 0;
            }
            // Once the duration passes, the box hides and its text is cleared until showMessage is
            // called again.
            if (AppLog.currentTime - messageStartTime >= messageDuration) {
                messageVisible = false;
                messageText = "";
            }
        }
    }

    public final void showMessage(String message) {
        // An empty string is ignored and leaves any current message showing.
        if (!message.equals("")) {
            messageVisible = true;
            messageText = message;
            messageStartTime = AppLog.currentTime;
            // Duration is 1500 ms plus 25 ms per character beyond ten: a 30-character message
            // lasts 1500 + 20 * 25 = 2000 ms.
            if (messageText.length() < 10) {
                messageDuration = 1500;
            } else {
                messageDuration = 1500 + (messageText.length() - 10) * 25;
            }
            stepIndex = 0;
            textOffsetY = Scene.screenHeight;
        }
    }

    /**
     * Draws a bordered box with an optional fill inside the corners and the corner image at all
     * four corners. With one edge image, every edge steps by that image's height. With two,
     * images[0] forms the top and bottom and images[1] the sides, inset by offsets. Any other
     * length draws corners only.
     */
    public final void drawPanel(Graphics graphics, Image image, Image[] images, int x, int y, int w, int h, int[] offsets, int[] fillColor) {
        if (fillColor != null) {
            graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
            graphics.fillRect(x + image.getWidth(), y + image.getHeight(), w - (image.getWidth() << 1), h - (image.getHeight() << 1));
        }
        ImageDrawer.draw(graphics, image, x, y, 20);
        // Anchors 24, 36 and 40 are TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, matching the corner
        // placed at each point.
        ImageDrawer.draw(graphics, image, x + w, y, 24, 2);
        ImageDrawer.draw(graphics, image, x, y + h, 36, 1);
        ImageDrawer.draw(graphics, image, x + w, y + h, 40, 3);
        if (images.length == 1) {
            graphics.setClip(x + image.getWidth(), y, w - (image.getWidth() << 1), h);
            // Adding one covers a partial final strip, and the clip set above trims the overshoot
            // between the corners.
            int cols = (w - (image.getWidth() << 1)) / images[0].getHeight() + 1;
            for (int col = 0; col < cols; col++) {
                ImageDrawer.draw(graphics, images[0], x + image.getWidth() + col * images[0].getHeight(), y + offsets[0], 20, 5);
                ImageDrawer.draw(graphics, images[0], x + image.getWidth() + col * images[0].getHeight(), y + h - offsets[0], 36, 6);
            }
            graphics.setClip(x, y + image.getHeight(), w, h - (image.getHeight() << 1));
            int rows = (h - (image.getHeight() << 1)) / images[0].getHeight() + 1;
            for (int row = 0; row < rows; row++) {
                ImageDrawer.draw(graphics, images[0], x + offsets[0], y + image.getHeight() + row * images[0].getHeight(), 20);
                ImageDrawer.draw(graphics, images[0], x + w - offsets[0], y + image.getHeight() + row * images[0].getHeight(), 24, 2);
            }
        } else if (images.length == 2) {
            graphics.setClip(x + image.getWidth(), y, w - (image.getWidth() << 1), h);
            int cols = (w - (image.getWidth() << 1)) / images[0].getWidth() + 1;
            for (int col = 0; col < cols; col++) {
                ImageDrawer.draw(graphics, images[0], x + image.getWidth() + col * images[0].getWidth(), y + offsets[0], 20);
                ImageDrawer.draw(graphics, images[0], x + image.getWidth() + col * images[0].getWidth(), y + h - offsets[0], 36, 1);
            }
            graphics.setClip(x, y + image.getHeight(), w, h - (image.getHeight() << 1));
            int rows = (h - (image.getHeight() << 1)) / images[1].getHeight() + 1;
            for (int row = 0; row < rows; row++) {
                ImageDrawer.draw(graphics, images[1], x + offsets[1], y + image.getHeight() + row * images[1].getHeight(), 20);
                ImageDrawer.draw(graphics, images[1], x + w - offsets[1], y + image.getHeight() + row * images[1].getHeight(), 24, 2);
            }
        }
        // Resets the clip to the full screen rather than restoring the caller's clip, so a caller
        // that needs a narrower clip must set it again.
        graphics.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
    }

}
