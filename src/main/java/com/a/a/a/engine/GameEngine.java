/*
 * Singleton that runs the game: it holds the canvas, the current Scene and the key state, and
 * drives two threads. The setup order is configure, which fixes the minimum buffer size, then
 * createCanvas, then start with the MIDlet; start gets the Display and launches an update thread
 * and a render thread, and setScene needs both the display and the canvas. Canvas key events
 * become bit masks through keyToMask and are ORed into the held and pressed sets. Each tick the
 * update loop calls the scene's update, lateUpdate and drawFrame and then clears the presses it
 * saw, while the render loop calls onIdle at the same rate.
 */
package com.a.a.a.engine;

import com.a.a.a.AppLog;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {
   /**
    * -1 matches no layout in keyToMask, so every key maps to 0 until configure sets a layout.
    */
   public int keyLayout = -1;
   /**
    * Built at class initialisation through the private constructor, which also stores itself here.
    */
   public static GameEngine instance = new GameEngine();
   private GameCanvas canvas;
   private Display display;
   private Scene scene;
   private int reservedA;
   private int reservedB;
   /**
    * Timing fields written by the two loops; frameElapsed covers the whole tick, sleep included.
    */
   private long updateDuration;
   private long frameElapsed;
   private long renderStart;
   private long renderDuration;
   /**
    * Target tick length in ms: 50 gives about 20 ticks per second.
    */
   private int frameTime;
   private String title;
   private int background;
   private Thread updateThread;
   private Thread renderThread;
   /**
    * Bits set on press that stay until consumePressed or the update loop clears them.
    */
   private int pressedKeys;
   /**
    * Bits set while a key is down and cleared on its release.
    */
   private int heldKeys;
   /**
    * Bits set on release and cleared every tick after the scene's update.
    */
   private int releasedKeys;
   private static int screenWidth;
   private static int screenHeight;

   private GameEngine() {
      this.reservedA = 0;
      this.reservedB = 0;
      this.frameTime = 50;
      this.title = "";
      // 16777215 is 0xFFFFFF.
      this.background = 16777215;
      instance = this;
   }

   /**
    * Scene's static initialiser copies this size once, so configure must run before the Scene
    * class is first used.
    */
   public final void configure(int width, int height, int layout, boolean enabled) {
      screenWidth = width;
      screenHeight = height;
      this.keyLayout = layout;
      AppLog.enabled = enabled;
   }

   public final void createCanvas() {
      this.canvas = new GameCanvas(this);
   }

   // The argument is not used; the frame time is always set to 66 ms
   public final void useDefaultFrameTime(int value) {
      this.frameTime = 66;
   }

   public final void start(MIDlet midlet) {
      this.display = Display.getDisplay(midlet);
      // The null checks start each thread only once, while the Display is fetched again on every
      // call.
      if(this.updateThread == null) {
         this.updateThread = new UpdateThread(this);
         // The update thread gets maximum priority and the render thread normal priority.
         this.updateThread.setPriority(Thread.MAX_PRIORITY);
         this.updateThread.start();
      }

      if(this.renderThread == null) {
         this.renderThread = new RenderThread(this);
         this.renderThread.setPriority(Thread.NORM_PRIORITY);
         this.renderThread.start();
      }

   }

   /**
    * Returns true if any bit of key is pending, then clears every pending press, not only the ones
    * asked about. With pressedKeys 0x0C, consumePressed(4) returns true and a following
    * consumePressed(8) returns false.
    */
   public final boolean consumePressed(int key) {
      boolean pressed;
      if(pressed = (this.pressedKeys & key) != 0) {
         this.pressedKeys = 0;
      }

      return pressed;
   }

   /**
    * True when any bit of mask is held, so a mask that combines several keys tests for any one of
    * them.
    */
   public final boolean isHeld(int mask) {
      if((this.heldKeys & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   // Maps a device key code to an input bit mask for the configured key layout
   private int keyToMask(int key) {
      // Layouts 0 to 5 each map their own key codes; a layout or key that is not listed gives 0.
      // Where a layout maps the digit keys 48 to 57, each digit gets one bit from 1 to 512, so in
      // layout 1 key 53 gives 32.
      switch(this.keyLayout) {
      case 0:
         switch(key) {
         case -11:
            return 2097152;
         case -10:
            return 1048576;
         case -8:
            return 131072;
         case 1:
            return 1024;
         case 2:
            return 4096;
         case 3:
         case 4:
         case 7:
         default:
            break;
         case 5:
            return 8192;
         case 6:
            return 2048;
         case 8:
            return 16384;
         case 9:
            return 32768;
         case 10:
            return 65536;
         case 35:
            return 524288;
         case 42:
            return 262144;
         case 48:
            return 1;
         case 49:
            return 2;
         case 50:
            return 4;
         case 51:
            return 8;
         case 52:
            return 16;
         case 53:
            return 32;
         case 54:
            return 64;
         case 55:
            return 128;
         case 56:
            return 256;
         case 57:
            return 512;
         }
         break;
      case 1:
         switch(key) {
         // In this layout -22 and -7 give the same bit, as do -21 and -6.
         case -22:
         case -7:
            return 65536;
         case -21:
         case -6:
            return 32768;
         case -11:
            return 2097152;
         case -10:
            return 1048576;
         case -8:
            return 131072;
         case -5:
            return 16384;
         case -4:
            return 8192;
         case -3:
            return 4096;
         case -2:
            return 2048;
         case -1:
            return 1024;
         case 35:
            return 524288;
         case 42:
            return 262144;
         case 48:
            return 1;
         case 49:
            return 2;
         case 50:
            return 4;
         case 51:
            return 8;
         case 52:
            return 16;
         case 53:
            return 32;
         case 54:
            return 64;
         case 55:
            return 128;
         case 56:
            return 256;
         case 57:
            return 512;
         }
         break;
      case 2:
         switch(key) {
         case -22:
            return 65536;
         case -21:
            return 32768;
         case -20:
            return 16384;
         case -11:
            return 2097152;
         case -10:
            return 1048576;
         case -8:
            return 131072;
         case -6:
            return 2048;
         case -5:
            return 8192;
         case -2:
            return 4096;
         case -1:
            return 1024;
         case 35:
            return 524288;
         case 42:
            return 262144;
         case 48:
            return 1;
         case 49:
            return 2;
         case 50:
            return 4;
         case 51:
            return 8;
         case 52:
            return 16;
         case 53:
            return 32;
         case 54:
            return 64;
         case 55:
            return 128;
         case 56:
            return 256;
         case 57:
            return 512;
         }
         break;
      case 3:
         // This layout maps only ten key codes, and some bits that other layouts use for other
         // keys are given here to 35, 42, 55 and 57.
         switch(key) {
         case -7:
            return 65536;
         case -6:
            return 32768;
         case -5:
            return 16384;
         case -4:
            return 8192;
         case -3:
            return 4096;
         case -2:
            return 2048;
         case -1:
            return 1024;
         case 35:
            return 8;
         case 42:
            return 4;
         case 55:
            return 1;
         case 57:
            return 2;
         }
         break;
      case 4:
         // This layout maps letter character codes in place of the digit keys.
         switch(key) {
         case -11:
            return 2097152;
         case -10:
            return 1048576;
         case -8:
            return 131072;
         case -7:
            return 65536;
         case -6:
            return 32768;
         case -5:
            return 16384;
         case -4:
            return 8192;
         case -3:
            return 4096;
         case -2:
            return 2048;
         case -1:
            return 1024;
         case 98:
            return 256;
         case 102:
            return 16;
         case 103:
            return 32;
         case 104:
            return 64;
         case 106:
            return 524288;
         case 109:
            return 1;
         case 110:
            return 512;
         case 114:
            return 2;
         case 116:
            return 4;
         case 117:
            return 262144;
         case 118:
            return 128;
         case 121:
            return 8;
         }
         break;
      case 5:
         switch(key) {
         case -11:
            return 2097152;
         case -10:
            return 1048576;
         case -8:
            return 131072;
         case 1:
            return 1024;
         case 2:
            return 4096;
         case 5:
            return 8192;
         case 6:
            return 2048;
         case 20:
            return 16384;
         case 21:
            return 32768;
         case 22:
            return 65536;
         case 35:
            return 524288;
         case 42:
            return 262144;
         case 48:
            return 1;
         case 49:
            return 2;
         case 50:
            return 4;
         case 51:
            return 8;
         case 52:
            return 16;
         case 53:
            return 32;
         case 54:
            return 64;
         case 55:
            return 128;
         case 56:
            return 256;
         case 57:
            return 512;
         }
         break;
      }

      return 0;
   }

   public final void clearInput() {
      this.pressedKeys = 0;
      this.heldKeys = 0;
      this.releasedKeys = 0;
   }

   /**
    * Switching scenes shows the canvas and drops held and pending presses, so a key held across
    * the switch has to be pressed again.
    */
   final void setScene(Scene scene) {
      if(this.scene != scene) {
         this.scene = scene;
         this.display.setCurrent(this.canvas);
         this.heldKeys = 0;
         this.pressedKeys = 0;
      }
   }

   final void refresh() {
      if(this.canvas != null) {
         this.canvas.getBufferGraphics();
      }

      // serviceRepaints makes the caller wait until the pending paint has run.
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }

   public final Graphics getGraphics() {
      return this.canvas.getBufferGraphics();
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public final Image getBuffer() {
      return this.canvas.getBuffer();
   }

   public final int getWidth() {
      return this.canvas.getWidth();
   }

   public final int getHeight() {
      return this.canvas.getHeight();
   }

   /**
    * The configured size, used by the canvas as the minimum buffer size.
    */
   static int getMinWidth() {
      return screenWidth;
   }

   static int getMinHeight() {
      return screenHeight;
   }

   static GameCanvas getCanvas(GameEngine engine) {
      return engine.canvas;
   }

   static int getOffsetX(GameEngine engine) {
      return 0;
   }

   static int getOffsetY(GameEngine engine) {
      return 0;
   }

   static Scene getScene(GameEngine engine) {
      return engine.scene;
   }

   /**
    * Synchronising on GameEngine.class matches the block in runUpdateLoop, so a new press cannot
    * be ORed in while that block clears the presses the scene has just handled.
    */
   static synchronized void pressKey(GameEngine engine, int key) {
      if(engine.scene != null) {
         int mask = engine.keyToMask(key);
         engine.heldKeys |= mask;
         engine.pressedKeys |= mask;
      }

   }

   static void releaseKey(GameEngine engine, int key) {
      if(engine.scene != null) {
         // A release clears the key's held bit and sets its released bit.
         engine.heldKeys &= ~engine.keyToMask(key);
         int mask = engine.keyToMask(key);
         engine.releasedKeys |= mask;
      }

   }

   static void clearSceneInput(GameEngine engine) {
      if(engine.scene != null) {
         engine.scene.clearInput();
      }

   }

   static void runUpdateLoop(GameEngine engine) {
      try {
         while(true) {
            // Tick timestamp shared through AppLog; sprites compare against it for their frame
            // timing.
            AppLog.currentTime = System.currentTimeMillis();
            if(engine.scene != null) {
               // A snapshot of presses taken before update, so only presses the scene could see
               // are cleared afterwards.
               int pressed = engine.pressedKeys;
               engine.scene.update();
               synchronized(GameEngine.class) {
                  // a press that came in while the scene updated is kept for the next frame
                  engine.pressedKeys &= ~pressed;
               }
               // A release is visible to the scene during only one update.
               engine.releasedKeys = 0;
               engine.scene.lateUpdate();
               engine.scene.drawFrame();
            }

            engine.updateDuration = System.currentTimeMillis() - AppLog.currentTime;
            // With frameTime 50 and an update of 30 ms the loop sleeps 20 ms; an update of 70 ms
            // still sleeps 1 ms.
            Thread.sleep(Math.max(1L, engine.frameTime - engine.updateDuration));
            engine.frameElapsed = System.currentTimeMillis() - AppLog.currentTime;
         }
      } catch (Exception e) {
         e.printStackTrace();
         engine.refresh();
      }
   }

   /**
    * Paces itself like the update loop, but calls onIdle on its own thread at the same time as the
    * update work.
    */
   static void runRenderLoop(GameEngine engine) {
      try {
         while(true) {
            engine.renderStart = System.currentTimeMillis();
            if(engine.scene != null) {
               engine.scene.onIdle();
            }

            engine.renderDuration = System.currentTimeMillis() - engine.renderStart;
            Thread.sleep(Math.max(1L, engine.frameTime - engine.renderDuration));
         }
      } catch (Exception e) {
         e.printStackTrace();
         engine.refresh();
      }
   }
}
