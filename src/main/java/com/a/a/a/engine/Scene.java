/*
 * Base class for game screens. show makes the scene the engine's current one and draws it. After
 * that the update thread calls update, lateUpdate and drawFrame each tick, and the render thread
 * calls onIdle. drawFrame refreshes the shared static screen size and centring offsets, draws the
 * AppLog overlay, then paint, and then pushes the buffer to the screen.
 */
package com.a.a.a.engine;

import com.a.a.a.AppLog;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   public static int screenWidth;
   public static int screenHeight;
   public static int initialWidth;
   public static int initialHeight;
   public static int offsetX;
   public static int offsetY;

   public void show() {
      GameEngine.instance.setScene(this);
      this.drawFrame();
   }

   public abstract void update();

   public abstract void lateUpdate();

   public abstract void onIdle();

   public final void drawFrame() {
      Graphics graphics = GameEngine.instance.getGraphics();
      screenWidth = GameEngine.instance.getWidth();
      screenHeight = GameEngine.instance.getHeight();
      // Centres the configured area on the canvas: a 240x320 canvas with a 176x208 configured size
      // gives offsets 32 and 56.
      offsetX = (screenWidth - initialWidth) / 2;
      offsetY = (screenHeight - initialHeight) / 2;
      // The overlay is drawn before paint, so paint draws on top of it.
      AppLog.drawOverlay(graphics);
      this.paint(graphics);
      GameEngine.instance.refresh();
   }

   public abstract void paint(Graphics graphics);

   protected void onPointer(int x, int y) {
   }

   /**
    * Clears every pending press, not only key's bits.
    */
   public static boolean wasPressed(int key) {
      return GameEngine.instance.consumePressed(key);
   }

   public void clearInput() {
      GameEngine.instance.clearInput();
   }

   static {
      // Read once when the class initialises, so GameEngine.configure must run first or both stay
      // 0.
      initialWidth = GameEngine.getScreenWidth();
      initialHeight = GameEngine.getScreenHeight();
   }
}
