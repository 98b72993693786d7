/*
 * Plays and draws sprite animations from SpriteData.animData[animSet], using SpriteData images and
 * frameInfo for each part. draw calls syncPosition to copy the base position set by setPosition
 * into x and y. It then selects frame set facing plus animIndex times four, draws, and advances
 * one frame per frameDelay milliseconds. animIndex 0 loops, while other animations play loopsLeft
 * passes and then fall back to 0.
 */
package com.a.a.a.g;

import com.a.a.a.AppLog;
import com.a.a.a.e.Entity;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteAnimation extends Entity{
	public int frameTable[][];
	
	private int frameIndex;
	
	public int facing, speed, animIndex, animSet, direction = 0;
	
	private int frameStride = 4;
	
	public boolean playing;
	
	private int[][][] frames;
	
	private int frameOffset, loopsLeft;
	
	private int activeSet, lastOffset, lastFrame;
	
	public int frameDelay = 50;
	
	private long lastTick;

	// Each frame entry is a triple: image entry, x offset, y offset
	public void drawFrame(final Graphics g) {
		if(!playing)
			return;
		for (int t=0; t<frames[activeSet][frameIndex].length; t+=3){
			com.game.util.tools.ImageDrawer.draw(g, SpriteData.instance.images[SpriteData.instance.frameInfo[frames[activeSet][frameIndex][t]][0]], x + frames[activeSet][frameIndex][t+1], y + frames[activeSet][frameIndex][t+2], 3, SpriteData.instance.frameInfo[frames[activeSet][frameIndex][t]][1]);
		}
	}

    public void syncPosition() {
        x = baseX;
        y = baseY;
    }

	/**
	 * Replaying the current animIndex keeps its frame position but still allows one pass.
	 */
	public final void setAnim(int animIndex, int frameSet){
		if (this.animIndex != animIndex){
			this.animIndex = animIndex;
			frameIndex = 0;
		}
		loopsLeft = 1;
	}
	
	public final void setPosition(int x, int y) {
		baseX = x;
		baseY = y;
	}
	
	public final void draw(final Graphics g){
		syncPosition();
		frames = SpriteData.instance.animData[animSet];
		// frameStride stays 4, so facing 2 with animIndex 3 selects set 14.
		frameOffset = facing + animIndex*frameStride;
		activeSet = frameOffset;
		drawFrame(g);
		
		if(!playing)
			return;
		
		if ((AppLog.currentTime - lastTick) >= frameDelay) {
			lastTick = AppLog.currentTime;
			++frameIndex;
			if (frameIndex >= frames[activeSet].length){
				frameIndex = 0;
				// setAnim sets loopsLeft to 1, so a non-zero animation runs one full pass before
				// reverting.
				if (animIndex != 0){
	  				--loopsLeft;
					if (loopsLeft <= 0){
						animIndex = 0;
					}
				}
			}
		}
		if ((lastOffset != frameOffset) || (lastFrame != frameIndex)) {
			lastOffset = frameOffset;
			lastFrame = frameIndex;
		}
	}
}
