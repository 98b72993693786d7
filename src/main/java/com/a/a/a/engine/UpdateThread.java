/*
 * Thread whose run method hands control to GameEngine.runUpdateLoop.
 */
package com.a.a.a.engine;

final class UpdateThread extends Thread {
   private GameEngine engine;

   UpdateThread(GameEngine engine) {
      this.engine = engine;
   }

   public final void run() {
      GameEngine.runUpdateLoop(this.engine);
   }
}
