/*
 * Draws a map animation from MapData.animFrames and advances it over time. draw calls
 * syncPosition, picks frame set sequence times step, draws, then steps the frame once per
 * frameDelay milliseconds of AppLog.currentTime.
 */
package com.a.a.a.d;

import com.a.a.a.AppLog;
import com.a.a.a.c.MapData;
import com.a.a.a.e.Entity;

import javax.microedition.lcdui.Graphics;

public abstract class AnimatedEntity extends Entity{
	public int frameTable[][];
	
	public int frameIndex, sequence, animIndex;
	
	public int frameDelay = 50, speed = 0;
	
	private int step = 1;
	
	private int[][][] frames;
	
	public boolean changed, playing;
	
	private long lastTick;

	public int loopsLeft;
	
	public int playIndex;
	
	private int frameSet, lastOffset, frameOffset, lastFrame;
	
	// Each frame entry is a triple: tile index, x offset, y offset
	public void drawFrame(Graphics g) {
		if(!playing)
			return;
		for(int t=0; t<frames[frameSet][frameIndex].length; t+=3)
			com.game.util.tools.ImageDrawer.draw(g, MapData.instance.images[MapData.instance.tileInfo[frames[frameSet][frameIndex][t]][0]], x + frames[frameSet][frameIndex][t+1], y + frames[frameSet][frameIndex][t+2], 3, MapData.instance.tileInfo[frames[frameSet][frameIndex][t]][1]);
	}

    public void syncPosition() {
        x = baseX;
        y = baseY;
    }

	public final void draw(Graphics g){
		syncPosition();
		frames = MapData.instance.animFrames[animIndex];
		// step is 1 and never changed here, so the frame set equals sequence.
		frameSet = (frameOffset = (sequence * step));
		drawFrame(g);
		
		if(!playing)
			return;
		
		// With frameDelay 50 and lastTick 1000, the frame advances once currentTime reaches 1050.
		if ((AppLog.currentTime - lastTick) >= frameDelay) {
			lastTick = AppLog.currentTime;
			++frameIndex;
			if (frameIndex >= frames[frameSet].length){
				frameIndex = 0;
				// Sequence 0 loops forever, while any other plays loopsLeft full passes and then
				// falls back to 0 on the next draw.
				if (sequence != 0){
	  				--loopsLeft;
					if (loopsLeft <= 0){
						sequence = 0;
					}
				}
			}
		}
		// changed is true only when the frame set or frame index differs from the previous draw.
		if ((lastOffset == frameOffset) && (lastFrame == frameIndex)) {
			changed = false;
		} else {
			lastOffset = frameOffset;
			lastFrame = frameIndex;
			changed = true;
		}

	}

}
