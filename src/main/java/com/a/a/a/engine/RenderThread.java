/*
 * Thread whose run method hands control to GameEngine.runRenderLoop.
 */
package com.a.a.a.engine;

final class RenderThread extends Thread {
   private GameEngine engine;

   RenderThread(GameEngine engine) {
      this.engine = engine;
   }

   public final void run() {
      GameEngine.runRenderLoop(this.engine);
   }
}
