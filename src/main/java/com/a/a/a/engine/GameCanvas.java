/*
 * Full-screen canvas that owns the off-screen image the game draws into, and copies that image to
 * the screen on each paint. Key presses and releases update the engine's key masks, a pointer
 * press goes straight to the current scene, and hiding the canvas clears the scene's input. The
 * buffer has the canvas size but is never smaller than the size given to GameEngine.configure, so
 * configure must run before createCanvas.
 */
package com.a.a.a.engine;

import com.a.a.a.AppLog;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {
   private GameEngine engine;
   private int canvasWidth;
   private int canvasHeight;
   private Image buffer;
   private Graphics bufferGraphics;

   GameCanvas(GameEngine engine) {
      this.engine = engine;
      setFullScreenMode(true);
      repaint();
      this.canvasWidth = getWidth();
      this.canvasHeight = getHeight();
      // If the canvas is 176 wide but 240 was configured, the buffer is 240 wide and part of it
      // lies beyond the visible screen.
      if(this.canvasWidth < GameEngine.getMinWidth()) {
         this.canvasWidth = GameEngine.getMinWidth();
      }

      if(this.canvasHeight < GameEngine.getMinHeight()) {
         this.canvasHeight = GameEngine.getMinHeight();
      }

      this.buffer = Image.createImage(this.canvasWidth, this.canvasHeight);
      AppLog.setSize(this.canvasWidth, this.canvasHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.bufferGraphics.setFont(font);
   }

   protected final void paint(Graphics graphics) {
      if(this.buffer != null) {
         graphics.setColor(0, 0, 0);
         // The black fill covers any screen area the buffer does not reach; the engine's offsets
         // are always 0, so the buffer sits at the top left.
         graphics.fillRect(0, 0, GameEngine.getCanvas(this.engine).getWidth(), GameEngine.getCanvas(this.engine).getHeight());
         graphics.drawImage(this.buffer, GameEngine.getOffsetX(this.engine), GameEngine.getOffsetY(this.engine), 0);
      }

   }

   public final Graphics getBufferGraphics() {
      return this.bufferGraphics;
   }

   protected final void keyRepeated(int key) {
      // Repeats go only to Canvas's default handling and never reach the engine's key masks.
      super.keyRepeated(key);
   }

   protected final void keyPressed(int key) {
      GameEngine.pressKey(this.engine, key);
   }

   protected final void keyReleased(int key) {
      GameEngine.releaseKey(this.engine, key);
   }

   protected final void pointerDragged(int x, int y) {
   }

   protected final void pointerPressed(int x, int y) {
      // Runs on the event thread, at the same time as the update thread's work on the scene.
      GameEngine.getScene(this.engine).onPointer(x, y);
   }

   protected final void pointerReleased(int x, int y) {
   }

   protected final void hideNotify() {
      GameEngine.clearSceneInput(this.engine);
   }

   protected final void showNotify() {
   }

   public final Image getBuffer() {
      return this.buffer;
   }
}
