/*
 * Draws a sprite made of several image parts from the tables in EffectLoader.instance, and
 * advances its frame on a timer. Each draw call copies the base position into x and y, picks the
 * table for animGroup and the row animIndex times animStride, and blits every part of the current
 * frame. It then steps the frame once frameDelay ms have passed, timed by AppLog.currentTime,
 * which the update loop sets each tick. EffectLoader.load must have filled this group's frames and
 * images before draw runs.
 */
package com.a.a.a.effect;

import com.a.a.a.AppLog;
import com.a.a.a.e.Entity;
import com.game.util.tools.ImageDrawer;

import javax.microedition.lcdui.Graphics;

public abstract class AnimatedSprite extends Entity {
   private int animIndex;
   public int animGroup;
   public int frame;
   public int baseFrame;
   public boolean visible;
   public int frameDelay = 50;
   private int currentRow;
   private int[][][] frameTable;
   private boolean looping;
   private long lastFrameTime;
   private int lastBaseFrame;
   private int lastFrame;
   private int animStride = 1;

   /**
    * The frame resets only when the index changes, so asking again for the running animation keeps
    * its place but still updates the loop flag.
    */
   public final void setAnimation(int index, boolean loop) {
      if(this.animIndex != index) {
         this.animIndex = index;
         this.frame = 0;
      }

      this.looping = loop;
   }

   public final void setPosition(int x, int y) {
      this.baseX = x;
      this.baseY = y;
   }

   public final void draw(Graphics graphics) {
      this.x = this.baseX;
      this.y = this.baseY;
      this.frameTable = EffectLoader.instance.frames[this.animGroup];
      // With the default stride of 1 the row equals animIndex, so animIndex 3 selects row 3.
      this.baseFrame = 0 + this.animIndex * this.animStride;
      this.currentRow = this.baseFrame;
      int i;
      if(this.visible) {
         // Each frame entry is a triple: part index, x offset, y offset
         for(i = 0; i < this.frameTable[this.currentRow][this.frame].length; i += 3) {
            // frameInfo[part][0] picks the image slot, and frameInfo[part][1] is passed through as
            // ImageDrawer's last argument.
            ImageDrawer.draw(graphics, EffectLoader.instance.images[EffectLoader.instance.frameInfo[this.frameTable[this.currentRow][this.frame][i]][0]], this.x + this.frameTable[this.currentRow][this.frame][i + 1], this.y + this.frameTable[this.currentRow][this.frame][i + 2], 3, EffectLoader.instance.frameInfo[this.frameTable[this.currentRow][this.frame][i]][1]);
         }
      }

      if(this.visible) {
         if(AppLog.currentTime - this.lastFrameTime >= this.frameDelay) {
            this.lastFrameTime = AppLog.currentTime;
            ++this.frame;
            // A non-looping animation holds its last frame: with 4 frames, frame stays at 3.
            if(this.frame >= this.frameTable[this.currentRow].length) {
               if(this.looping) {
                  this.frame = 0;
               } else {
                  this.frame = this.frameTable[this.currentRow].length - 1;
               }
            }
         }

         // Records the last row and frame drawn.
         if(this.lastBaseFrame != this.baseFrame || this.lastFrame != this.frame) {
            this.lastBaseFrame = this.baseFrame;
            this.lastFrame = this.frame;
         }
      }

   }
}
