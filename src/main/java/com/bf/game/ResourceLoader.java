package com.bf.game;

import com.a.a.a.AppLog;
import com.a.a.a.engine.Scene;
import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The scene shown after start-up: it hands straight over to the menu, and holds the menu's exit-prompt picture.
public final class ResourceLoader extends Scene {
   public static Image promptImage;

   public final void load() {
      if (promptImage == null) {
         promptImage = AppLog.imageLoader.loadImage("/pic/", "17.png");
      }
   }

   public static void unload() {
      promptImage = null;
   }

   public final void update() {
      BF_MIDlet.instance.enterMenu();
   }

   public final void lateUpdate() {
   }

   public final void onIdle() {
   }

   public final void paint(Graphics graphics) {
   }
}
