/*
 * Paints a multi-part animated sprite from the shared SpriteBank tables and steps its frame on a
 * timer read from AppLog.currentTime. setState picks the sequence and setPosition stores the
 * anchor. draw, called once per render, paints the current frame and then advances it.
 */
package com.game.core.engine.sprite;

import com.a.a.a.AppLog;
import com.a.a.a.e.Entity;
import com.game.util.tools.ImageDrawer;

import javax.microedition.lcdui.Graphics;

public abstract class AnimatedSprite extends Entity {

    public int bankIndex;
    // animation
    private int state;
    private int frame;
    public int frameDelay = 50;
    private int frameStep = 1;
    private boolean looping;
    public boolean visible;
    // sprite
    private int lastBase;
    private int lastFrame;
    private long lastTick;
    private int[][][] frameData;
    private int baseIndex;
    private int sequence;

    /**
     * Switching to a different code restarts at frame 0, while repeating the current code only
     * updates looping, so it can be called every tick without restarting.
     */
    public final void setState(int frameCode, boolean repeat) {
        if (state != frameCode) {
            state = frameCode;
            frame = 0;
        }
        looping = repeat;
    }

    public final void setPosition(int px, int py) {
        baseX = px;
        baseY = py;
    }

    public final void draw(Graphics g) {
        x = baseX;
        y = baseY;

        frameData = SpriteBank.instance.frames[bankIndex];
        baseIndex = 0 + (state * frameStep);
        sequence = baseIndex;

        if (visible) {
            // A frame is a flat list of triples: a frameRefs index, then x and y offsets from the
            // sprite position. frameRefs gives the image index and the draw drawer's last
            // argument.
            for (int f = 0; f < frameData[sequence][frame].length; f += 3) {
                ImageDrawer.draw(g, SpriteBank.instance.images[SpriteBank.instance.frameRefs[frameData[sequence][frame][f]][0]], x + frameData[sequence][frame][f + 1], y + frameData[sequence][frame][f + 2], 3, SpriteBank.instance.frameRefs[frameData[sequence][frame][f]][1]);
            }
        }

        if (visible) {
            if ((AppLog.currentTime - lastTick) >= frameDelay) {
                lastTick = AppLog.currentTime;
                frame++;
                // The frame advances after drawing and only while visible. Past the end, with 4
                // frames index 4 wraps to 0 when looping and is held at 3 otherwise.
                if (frame >= frameData[sequence].length) {
                    if (looping) {
                        frame = 0;
                    } else {
                        frame = frameData[sequence].length - 1;
                    }
                }
            }
            if (lastBase != baseIndex || lastFrame != frame) {
                lastBase = baseIndex;
                lastFrame = frame;
            }
        }
    }
}
