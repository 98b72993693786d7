/*
 * Shows a loading screen while the MIDlet is busy, then hands over to another scene. lateUpdate
 * moves a target value up in timed steps while BF_MIDlet.busy is set, and jumps it to 100 once
 * loading ends. paint eases the shown progress toward that target and draws one bar segment per
 * ten points, with six bouncing sprites underneath. When the shown progress reaches exactly 100
 * and the MIDlet is idle, the static nextScreen picks the scene to show.
 */
package com.bf.game;

import com.bf.midlet.BF_MIDlet;
import com.bf.ui.UiRenderer;
import com.a.a.a.AppLog;
import com.a.a.a.engine.Scene;
import com.a.a.a.f.ImageCache;
import com.game.util.tools.ImageDrawer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SplashScene extends Scene {
   /**
    * Set from outside before this scene is used: 1, 2 or 3 pick the next scene, and the
    * constructor sets 0, which picks none.
    */
   public static int nextScreen;
   /**
    * Value that the shown progress moves toward; lateUpdate raises it and paint closes the gap.
    */
   private int targetProgress;
   private int progress;
   private int maxProgress;
   private int stepIntervalMs;
   private long lastStepTime;
   private long currentTime;
   /**
    * Each of the six sprites has its own frame, vertical offset and direction (0 means moving up,
    * 1 means moving down). Their starting offsets differ, so they bounce out of step.
    */
   private int[] bounceFrames;
   private int[] bounceOffsets;
   private int[] bounceDirections;
   private int bounceMinOffset;
   private int bounceInterval;
   private long lastBounceTime;
   private Vector tileList;
   private int[] tileCodes;

   public SplashScene() {
      this.targetProgress = this.progress = 0;
      this.maxProgress = 100;
      this.stepIntervalMs = 1500;
      this.bounceFrames = new int[]{0, 1, 2, 3, 3, 3};
      this.bounceOffsets = new int[]{0, 1, 2, 3, 4, 5};
      this.bounceDirections = new int[]{0, 0, 0, 0, 0, 0};
      this.bounceMinOffset = -4;
      this.bounceInterval = 50;
      this.tileList = new Vector();
      this.tileCodes = new int[]{0, 1, 2, 3};
      this.loadImages();
      nextScreen = 0;
   }

   public final void paint(Graphics graphics) {
      // Steps larger than 1 are used only once loading has finished, and a step is never bigger
      // than the gap, so progress lands on exactly 100. Example: from 37, steps of 10 reach 97,
      // then single steps reach 100.
      if (this.progress < this.targetProgress) {
         if (this.targetProgress - this.progress >= 10 && this.targetProgress == this.maxProgress) {
            this.progress += 10;
         } else if (this.targetProgress - this.progress >= 5 && this.targetProgress == this.maxProgress) {
            this.progress += 5;
         } else {
            ++this.progress;
         }
      }

      UiRenderer.instance.fillTiled(graphics, ImageCache.images[0], 0, 0, screenWidth, screenHeight);
      ImageDrawer.draw(graphics, ImageCache.images[2], screenWidth / 2, offsetY + 150, 3);
      int barX = offsetX + 30;

      for(int i = 0; i < this.progress / 10; ++i) {
         ImageDrawer.draw(graphics, ImageCache.images[3], barX + i * 20, offsetY + 150, 3);
      }

      int advance = 0;
      // The bounce advances at most once per 50 ms of AppLog.currentTime, however often paint
      // runs.
      if (AppLog.currentTime - this.lastBounceTime >= this.bounceInterval) {
         this.lastBounceTime = AppLog.currentTime;
         advance = 1;
      }

      for(int i = 0; i < this.bounceFrames.length; ++i) {
         int x;
         // The first three sprites are spaced 18 pixels apart and the last three 10 pixels apart,
         // starting at x offsets 54, 64 and 74.
         if (i < 3) {
            x = i * 18;
         } else {
            x = 54 + (i - 3) * 10;
         }

         x += offsetX + 85;
         AppLog.spriteDrawer.drawFrame(graphics, ImageCache.images[1], x, offsetY + 190 + this.bounceOffsets[i], this.bounceFrames[i], 4, 3);
         // A sprite rises until its offset reaches -4, then sinks back to 0 and turns around.
         if (advance != 0) {
            if (this.bounceDirections[i] == 1) {
               ++this.bounceOffsets[i];
               if (this.bounceOffsets[i] >= 0) {
                  this.bounceDirections[i] = 0;
               }
            } else if (this.bounceDirections[i] == 0) {
               --this.bounceOffsets[i];
               if (this.bounceOffsets[i] <= this.bounceMinOffset) {
                  this.bounceDirections[i] = 1;
               }
            }
         }
      }

      graphics.setColor(0, 255, 0);
      switch(nextScreen) {
      case 1:
      default:
         break;
      case 2:
      case 3:
         AppLog.textBox.drawText(graphics, "", 5, screenHeight / 2, screenWidth - 10, screenHeight / 2 - 5, 1, 0);
      }
   }

   /**
    * Resets both values so every reuse of the scene starts with an empty bar.
    */
   public final void show() {
      this.targetProgress = 0;
      this.progress = 0;
      super.show();
   }

   public final void update() {
   }

   public final void lateUpdate() {
      // Checks the end first, so the switch happens on the first call after paint has shown the
      // full bar.
      if (!BF_MIDlet.instance.busy && this.progress == this.maxProgress) {
         switch(nextScreen) {
         case 1:
            BF_MIDlet.instance.resourceLoader.show();
            break;
         case 2:
            BF_MIDlet.instance.menuScene.show();
            break;
         case 3:
            BF_MIDlet.instance.gameLoop.show();
            break;
         default:
            break;
         }
      }

      if (!BF_MIDlet.instance.busy) {
         this.targetProgress = this.maxProgress;
      } else {
         // While busy, the target only grows while it is at most 90, so the bar cannot fill before
         // loading ends. lastStepTime starts at 0, so the first step happens on the first check.
         if (this.targetProgress <= this.maxProgress - 10) {
            this.currentTime = System.currentTimeMillis();
            if (this.currentTime - this.lastStepTime >= this.stepIntervalMs) {
               this.lastStepTime = this.currentTime;
               this.targetProgress += AppLog.random(2) + 9;
            }
         }

      }
   }

   private void loadImages() {
      if (this.tileList.size() != this.tileCodes.length) {
         this.tileList.removeAllElements();

         for(int i = 0; i < this.tileCodes.length; ++i) {
            this.tileList.addElement(new Integer(this.tileCodes[i]));
         }
      }

      ImageCache.load(this.tileList);
   }

   public final void onIdle() {
   }
}
