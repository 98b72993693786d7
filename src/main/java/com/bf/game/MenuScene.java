/*
 * Runs the title menu as a two-level state machine: GameState.state picks the sub-screen (-1 main
 * list, 3 music toggle, 4 and 5 scrolling text pages, 7 character ring) and
 * GameState.pendingState, when not -1, is a confirmation dialog drawn over it that takes all input
 * first. update reads key presses and moves between screens through changeState, lateUpdate
 * advances the ring rotation and the bobbing animation, and paint draws the current screen and
 * then any dialog on top. initScene must run before painting, because it loads the images and
 * creates the two sprites that paint uses.
 */
package com.bf.game;

import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.midlet.BF_MIDlet;
import com.bf.resource.GameState;
import com.bf.resource.ResourceTable;
import com.bf.ui.GameTexts;
import com.bf.ui.Palette;
import com.bf.ui.UiRenderer;
import com.bf.effect.Effect;
import com.a.a.a.AppLog;
import com.a.a.a.engine.GameEngine;
import com.a.a.a.engine.Scene;
import com.a.a.a.f.ImageCache;
import com.game.core.engine.sprite.SpriteBank;
import com.game.util.tools.ImageDrawer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene {
   /**
    * Screen positions of the twelve ring nodes, relative to offsetX and offsetY minus 20, indexed
    * the same way as tileSlots.
    */
   private int[][] nodeCoords = new int[][]{{118, 288}, {97, 279}, {81, 264}, {62, 243}, {82, 226}, {100, 213}, {122, 204}, {142, 213}, {160, 226}, {180, 241}, {158, 263}, {139, 277}};
   /**
    * Twelve-slot ring: each entry is a character index, or -1 for an empty node. Slot 0 is the
    * node that a confirm in dialog 2 reads.
    */
   private int[] tileSlots;
   /**
    * Ring steps still to rotate. A positive value shifts the entries toward higher indices, a
    * negative one toward lower indices, one step per lateUpdate.
    */
   private int scrollOffset;
   private int scrollTick = 0;
   private int pendingStep = 0;
   private int frameLimit = 1;
   /**
    * Vertical pixel offsets that make the node at slot 0 rise and fall, stepped by lateUpdate.
    */
   private int[] bobOffsets = new int[]{0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1};
   private int bobIndex;
   private int bobTick;
   private int wobbleIndex;
   /**
    * Pixel offsets for the title image, stepped once per paint call, so it sways three frames at
    * each height.
    */
   private int[] wobbleOffsets = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 0, -1, -1, -1, -2, -2, -2, -1, -1, -1};
   private Effect mainSprite;
   private Effect toggleSprite;
   private Vector tileList = new Vector();
   /**
    * Image ids that initScene loads and unloadImages releases.
    */
   private int[] tileCodes = new int[]{4, 5, 13, 15, 16, 26, 27, 28, 30, 31, 32, 33, 34, 35, 36, 38};
   /**
    * Working copy of the music setting on screen 3. It is copied into ResourceTable.musicEnabled
    * only when the choice is confirmed.
    */
   private boolean musicOn;

   public MenuScene() {
      // Characters 0 to 3 sit three nodes apart, so one three-step rotation brings the next
      // character to slot 0.
      this.tileSlots = new int[]{0, -1, -1, 1, -1, -1, 2, -1, -1, 3, -1, -1};
      // -1 in both fields means the main list with no dialog open.
      GameState.state = -1;
      GameState.pendingState = -1;
   }

   public final void initScene() {
      // Builds the id list only once, so calling initScene again does not add duplicates.
      if (this.tileList.size() != this.tileCodes.length) {
         this.tileList.removeAllElements();

         for(int i = 0; i < this.tileCodes.length; ++i) {
            this.tileList.addElement(new Integer(this.tileCodes[i]));
         }
      }

      ImageCache.load(this.tileList);
      // Loads frames 0 and 3 of the sprite bank, which back mainSprite (0) and toggleSprite (3).
      SpriteBank.instance.loadFrames(new int[]{0, 3}, 4);
      this.mainSprite = new Effect(0);
      this.toggleSprite = new Effect(3);
      this.mainSprite.visible = true;
      this.mainSprite.frameDelay = 100;
      this.toggleSprite.visible = true;
      this.toggleSprite.frameDelay = 100;
      this.mainSprite.setPosition(offsetX, offsetY);
      // Starts the cursor on entry 1 only when that entry can be selected; cycleSelection skips it
      // otherwise.
      if (GameConfig.getInstance().isActive()) {
         GameState.selection = 1;
      } else {
         GameState.selection = 0;
      }
   }

   /**
    * Handles one frame of input. An open dialog (pendingState 0 to 4) consumes the keys and
    * returns, so the screen underneath never sees them. Mask 32768 is the confirm branch and 65536
    * the cancel branch of every dialog.
    */
   public final void update() {
      switch(GameState.pendingState) {
      // Dialog 0: the confirm branch resets GameConfig and then asks changeState(0) again, which
      // re-checks isActive to decide between this dialog and the character ring.
      case 0:
         if (wasPressed(32768)) {
            GameConfig.getInstance().reset();
            this.changeState(0);
            GameState.pendingState = -1;
            return;
         }

         if (wasPressed(65536)) {
            GameState.pendingState = -1;
            return;
         }
         break;
      case 1:
         if (wasPressed(32768)) {
            // Confirming dialog 1 does not leave yet; it opens dialog 4, where either key ends the
            // MIDlet.
            GameState.pendingState = 4;
            return;
         }

         if (wasPressed(65536)) {
            GameState.pendingState = -1;
            return;
         }
         break;
      case 2:
         if (wasPressed(32768)) {
            int slot;
            // Nothing happens while slot 0 is an empty node, although the key is still consumed.
            // Otherwise that character is saved and the game starts.
            if ((slot = this.tileSlots[0]) != -1) {
               GamePreConfig.getInstance().setCharacter(slot);
               GamePreConfig.getInstance().save();
               UiRenderer.instance.startFlash();
               BF_MIDlet.instance.enterGame();
               BF_MIDlet.instance.gameLoop.startGame(0);
               GameState.pendingState = -1;
               GameConfig.getInstance().activate();
            }

            return;
         }

         if (wasPressed(65536)) {
            GameState.pendingState = -1;
            return;
         }
         break;
      // Dialog 3 is opened by cancel on the ring screen; confirming it returns to the main list.
      case 3:
         if (wasPressed(32768)) {
            this.changeState(-1);
            GameState.pendingState = -1;
            return;
         }

         if (wasPressed(65536)) {
            GameState.pendingState = -1;
            return;
         }
         break;
      case 4:
         if (wasPressed(32768)) {
            BF_MIDlet.instance.openLinkAndExit();
            return;
         }

         if (wasPressed(65536)) {
            BF_MIDlet.instance.exit();
            return;
         }
         break;
      // With no dialog open, input goes to the current screen. States 0, 1, 2 and 6 take no keys
      // here.
      default:
         switch(GameState.state) {
         case 0:
         case 1:
         case 2:
         case 6:
            return;
         case 3:
            if (wasPressed(32768)) {
               // Confirming copies the toggle into the shared setting; cancel leaves the stored
               // value as it was.
               if (this.musicOn) {
                  ResourceTable.musicEnabled = true;
               } else {
                  ResourceTable.musicEnabled = false;
               }

               this.changeState(-1);
               return;
            }

            if (wasPressed(65536)) {
               this.changeState(-1);
               return;
            }

            if (wasPressed(1024) || wasPressed(4) || wasPressed(2048) || wasPressed(256)) {
               this.musicOn = !this.musicOn;
               return;
            }

            return;
         // Both text pages scroll the shared text box one line per key press.
         case 4:
         case 5:
            if (wasPressed(1024) || wasPressed(4)) {
               AppLog.textBox.scroll(0, -1);
               return;
            }

            if (wasPressed(2048) || wasPressed(256)) {
               AppLog.textBox.scroll(0, 1);
               return;
            }

            if (wasPressed(65536)) {
               this.changeState(-1);
            }
            break;
         // Ring screen: confirm opens dialog 2 and cancel opens dialog 3. Left and right keys
         // queue a rotation of three steps, but only when the previous rotation has finished, so
         // fast presses cannot build up a partial turn.
         case 7:
            if (wasPressed(32768)) {
               GameState.pendingState = 2;
               return;
            }

            if (wasPressed(65536)) {
               GameState.pendingState = 3;
               return;
            }

            if (!wasPressed(8192) && !wasPressed(64)) {
               if (wasPressed(4096) || wasPressed(16)) {
                  if (this.scrollOffset == 0) {
                     this.scrollOffset += 3;
                  }
               }
            } else if (this.scrollOffset == 0) {
               this.scrollOffset -= 3;
            }

            return;
         // Main list: one key group moves the cursor up, another moves it down, and 16384 or 32
         // opens the selected entry through changeState.
         default:
            if (!wasPressed(1024) && !wasPressed(4)) {
               if (wasPressed(2048) || wasPressed(256)) {
                  this.cycleSelection(1);
                  return;
               }

               if (!wasPressed(16384)) {
                  if (!wasPressed(32)) {
                     return;
                  }
               }

               this.changeState(GameState.selection);
               return;
            }

            this.cycleSelection(-1);
            return;
         }
         break;
      }

   }

   /**
    * Advances the animations of the ring screen only; every other state is left alone.
    */
   public final void lateUpdate() {
      switch(GameState.state) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         break;
      case 7:
         // Rotates the ring by one step per call. scrollTick goes from 0 to 1, so the test always
         // passes. Example: a value of 3 on the starting layout moves the last three entries (3,
         // -1, -1) to the front, which leaves character 3 in slot 0.
         if (this.scrollOffset > 0) {
            ++this.scrollTick;
            if (this.scrollTick >= 0) {
               this.scrollTick = 0;
               --this.scrollOffset;
               int last = this.tileSlots[this.tileSlots.length - 1];

               int i;
               for(i = this.tileSlots.length - 1; i > 0; --i) {
                  this.tileSlots[i] = this.tileSlots[i - 1];
               }

               this.tileSlots[0] = last;
            }
         } else if (this.scrollOffset < 0) {
            ++this.scrollTick;
            if (this.scrollTick >= 0) {
               this.scrollTick = 0;
               ++this.scrollOffset;
               int first = this.tileSlots[0];

               int i;
               for(i = 0; i < this.tileSlots.length - 1; ++i) {
                  this.tileSlots[i] = this.tileSlots[i + 1];
               }

               this.tileSlots[this.tileSlots.length - 1] = first;
            }
         }

         // With frameLimit 1, bobIndex advances on every call and wraps after the twelfth offset.
         ++this.bobTick;
         if (this.bobTick >= this.frameLimit) {
            this.bobTick = 0;
            ++this.bobIndex;
            if (this.bobIndex >= this.bobOffsets.length) {
               this.bobIndex = 0;
            }
         }
         break;
      default:
         break;
      }
   }

   public final void onIdle() {
   }

   /**
    * Draws in layers: scrolling background, then the current screen, then the dimmed dialog
    * backdrop and dialog image, then the soft-key icons, and the flash last so it covers
    * everything else.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(255, 255, 255);
      graphics.drawString("MENU paint", 5, 5, 20);
      UiRenderer.instance.drawScrollingBackground(graphics, ImageCache.images[13]);
      switch(GameState.state) {
      case 0:
      case 1:
      case 2:
      case 6:
         break;
      case 3:
         this.mainSprite.setState(1, true);
         this.mainSprite.draw(graphics);
         // The toggle sprite switches state and moves between two fixed spots around the screen
         // centre to mark the chosen option.
         if (this.musicOn) {
            this.toggleSprite.setState(0, true);
            this.toggleSprite.setPosition(screenWidth / 2, screenHeight / 2 - 19);
         } else {
            this.toggleSprite.setState(1, true);
            this.toggleSprite.setPosition(screenWidth / 2 + 1, screenHeight / 2 + 23);
         }

         this.toggleSprite.draw(graphics);
         break;
      // Screens 4 and 5 each draw a fixed block of text inside a 165 by 130 box. The scroll
      // position set in update applies to that box.
      case 4:
         this.mainSprite.setState(2, true);
         this.mainSprite.draw(graphics);
         AppLog.textBox.drawText(graphics, "导航键上/数字键2为上方向,导航键左/数字键4为左方向,导航键右/数字键6为右方向,导航键下/数字键8为下方向,导航键中/数字键5为释放泡泡.游戏中:右软键为菜单,数字键1,3,7为道具快捷键.", offsetX + 37, offsetY + 95, 165, 130, Palette.primaryColor, Palette.shadowColor, 2, 0);
         break;
      case 5:
         this.mainSprite.setState(3, true);
         this.mainSprite.draw(graphics);
         AppLog.textBox.drawText(graphics, "开发商:示例游戏工作室*客服电话:0000000000*客服邮箱:service@studio.example**示例游戏工作室为<<极乐泡泡大作战3>>游戏的软件著作权人,在中国大陆从事本游戏的商业运营,同时负责处理本游戏运营的相关客户服务及技术支持.", offsetX + 37, offsetY + 95, 165, 130, Palette.primaryColor, Palette.shadowColor, 2, 0);
         break;
      case 7:
         this.mainSprite.setState(4, true);
         this.mainSprite.draw(graphics);
         // If tileSlots is null, this state shows only the background sprite.
         if (this.tileSlots == null) {
            break;
         }

         // Walks the ring from the middle node down, drawing each node and its mirror on the other side
         int middle;
         // middle is 6. Indices 1 to 5 are drawn with their partners 11 to 7, and 6 and 0 are
         // drawn alone because 12 minus 6 is 6 again and 12 minus 0 is past the array. The walk
         // runs from the top node (y 204) down to the bottom one (y 288), so lower icons overlap
         // higher ones.
         for(int index = middle = this.nodeCoords.length / 2; index >= 0; --index) {
            if (index != middle && index != 0) {
               if (this.tileSlots[index] != -1) {
                  ImageDrawer.draw(graphics, ImageCache.images[Palette.iconIds[this.tileSlots[index]]], offsetX + this.nodeCoords[index][0], offsetY - 20 + this.nodeCoords[index][1], 33);
               }

               if (this.tileSlots[this.nodeCoords.length - index] != -1) {
                  ImageDrawer.draw(graphics, ImageCache.images[Palette.iconIds[this.tileSlots[this.nodeCoords.length - index]]], offsetX + this.nodeCoords[this.nodeCoords.length - index][0], offsetY - 20 + this.nodeCoords[this.nodeCoords.length - index][1], 33);
               }
            } else {
               // Only the bottom node, slot 0, gets the bob offset.
               int bob = 0;
               if (index == 0) {
                  bob = this.bobOffsets[this.bobIndex];
               }

               if (this.tileSlots[index] != -1) {
                  ImageDrawer.draw(graphics, ImageCache.images[Palette.iconIds[this.tileSlots[index]]], offsetX + this.nodeCoords[index][0], offsetY - 20 + this.nodeCoords[index][1] + bob, 33);
               }
            }
         }
         break;
      // Main list: frame GameState.selection of a seven-frame strip shows the highlighted entry,
      // and an extra line of text appears once GameConfig reports the tutorial done.
      default:
         this.mainSprite.setState(0, true);
         this.mainSprite.draw(graphics);
         AppLog.spriteDrawer.drawFrame(graphics, ImageCache.images[15], screenWidth / 2 + 7, screenHeight / 2 + 105, GameState.selection, 7, 3);
         if (GameConfig.getInstance().isTutorialDone()) {
            AppLog.textBox.drawText(graphics, "游戏已经成功通关,将随机进入关卡游戏!", 1, 1, screenWidth - 2, Palette.primaryColor, Palette.shadowColor, 0, 0);
         }

         ImageDrawer.draw(graphics, ImageCache.images[38], screenWidth / 2, screenHeight / 2 - 100 + this.wobbleOffsets[this.wobbleIndex], 3);
         if (this.wobbleIndex < this.wobbleOffsets.length - 1) {
            ++this.wobbleIndex;
         } else {
            this.wobbleIndex = 0;
         }
      }

      // Dialogs 0 to 3 dim the screen with a tiled image before drawing their own picture.
      switch(GameState.pendingState) {
      case 0:
      case 1:
      case 2:
      case 3:
         UiRenderer.instance.fillTiled(graphics, ImageCache.images[5], 0, 0, screenWidth, screenHeight);
         break;
      default:
         break;
      }

      switch(GameState.pendingState) {
      case 0:
         ImageDrawer.draw(graphics, ImageCache.images[30], screenWidth / 2, screenHeight / 2, 3);
         break;
      case 1:
         ImageDrawer.draw(graphics, ImageCache.images[27], screenWidth / 2, screenHeight / 2, 3);
         break;
      case 2:
         ImageDrawer.draw(graphics, ImageCache.images[28], screenWidth / 2, screenHeight / 2, 3);
         break;
      case 3:
         ImageDrawer.draw(graphics, ImageCache.images[26], screenWidth / 2, screenHeight / 2, 3);
         break;
      // Dialog 4 uses its own overlay and labels instead of the tiled backdrop and soft-key icons.
      case 4:
         AppLog.drawOverlay(graphics);
         ImageDrawer.draw(graphics, ResourceLoader.promptImage, screenWidth / 2, screenHeight / 2, 3);
         AppLog.textBox.drawString(graphics, GameTexts.buttonLabels[0], offsetX + 5, screenHeight - 5 - offsetY, 36, Palette.highlightColor, Palette.borderColor);
         AppLog.textBox.drawString(graphics, GameTexts.buttonLabels[1], screenWidth - 5 - offsetX, screenHeight - 5 - offsetY, 40, Palette.highlightColor, Palette.borderColor);
         break;
      default:
         break;
      }

      switch(GameState.pendingState) {
      case 0:
      case 1:
      case 2:
      case 3:
         AppLog.spriteDrawer.drawFrame(graphics, ImageCache.images[16], 5, screenHeight - 5, 0, 2, 36);
         AppLog.spriteDrawer.drawFrame(graphics, ImageCache.images[16], screenWidth - 5, screenHeight - 5, 1, 2, 40);
         break;
      default:
         break;
      }

      UiRenderer.instance.drawFlash(graphics, ImageCache.images[5]);
   }

   /**
    * Moves the cursor around entries 0 to 6 with wraparound, stepping again whenever it lands on
    * entry 1 while the config is inactive. Example: from 0 with step 1 and an inactive config, it
    * goes to 1, then to 2.
    */
   private void cycleSelection(int step) {
      do {
         GameState.selection += step;
         if (GameState.selection > 6) {
            GameState.selection = 0;
         }

         if (GameState.selection < 0) {
            GameState.selection = 6;
         }
      } while(GameState.selection == 1 && !GameConfig.getInstance().isActive());

   }

   /**
    * Maps a main-list entry, or -1, to a new screen state and stores it in GameState.state. Some
    * entries rewrite the state value, and some open a dialog while the state stays -1.
    */
   public final void changeState(int state) {
      // Clears the input first, so the key that triggered the change is not read again by the new
      // screen.
      GameEngine.instance.clearInput();
      switch(state) {
      case -1:
         UiRenderer.instance.startFlash();
         break;
      // Entry 0 asks for confirmation when a config is active; otherwise it opens the ring screen
      // with a fresh layout.
      case 0:
         state = 7;
         if (GameConfig.getInstance().isActive()) {
            state = -1;
            GameState.pendingState = 0;
            break;
         }

         this.tileSlots = new int[]{0, -1, -1, 1, -1, -1, 2, -1, -1, 3, -1, -1};
         break;
      // Entry 1 starts the game right away and records state 0, which has no input or drawing of
      // its own in this scene.
      case 1:
         state = 0;
         UiRenderer.instance.startFlash();
         BF_MIDlet.instance.enterGame();
         BF_MIDlet.instance.gameLoop.startGame(0);
         break;
      case 2:
         BF_MIDlet.instance.openLinkAndExit();
         break;
      // Copies the stored setting into the toggle and then falls through to case 7's flash.
      case 3:
         this.musicOn = ResourceTable.musicEnabled;
      case 7:
         UiRenderer.instance.startFlash();
         break;
      case 4:
         UiRenderer.instance.startFlash();
         break;
      case 5:
         UiRenderer.instance.startFlash();
         break;
      // Entry 6 keeps the main list and opens dialog 1, the first step of the two-step exit.
      case 6:
         state = -1;
         GameState.pendingState = 1;
         break;
      default:
         break;
      }

      GameState.state = state;
   }

   /**
    * Releases the same ids that initScene loaded.
    */
   public final void unloadImages() {
      ImageCache.unload(this.tileList);
   }

   public final void show() {
      super.show();
   }
}
