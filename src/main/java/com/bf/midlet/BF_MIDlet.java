/*
 * Acts as the application entry point and runs screen changes. The constructor configures the
 * shared engine and image cache from ResourceTable values and creates the splash, loader, menu and
 * game objects. Each transition stores a target in SplashScene.nextScreen (1 at startup, 2 for the
 * menu, 3 for the game), shows the splash scene, and starts a task on a new thread. handleState
 * then frees and prepares resources for that target.
 */
package com.bf.midlet;

import com.bf.game.GameScreen;
import com.bf.game.MenuScene;
import com.bf.game.ResourceLoader;
import com.bf.game.SplashScene;
import com.bf.resource.ResourceTable;
import com.a.a.a.AppLog;
import com.a.a.a.engine.GameEngine;
import com.a.a.a.f.ImageCache;
import com.a.a.a.g.SpriteData;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BF_MIDlet extends MIDlet {
    /**
     * Static handle that the task classes use to reach this MIDlet; it is assigned in the
     * constructor.
     */
    public static BF_MIDlet instance;
    private static Thread linkThread;
    private static Thread exitThread;
    private SplashScene splashScene;
    public ResourceLoader resourceLoader = null;
    public MenuScene menuScene = null;
    public GameScreen gameLoop = null;
    /**
     * Set to true at startup and at the start of every screen change.
     */
    public boolean busy = false;
    private Runnable startTask = new StartTask(this);
    private Runnable pauseTask = new PauseTask(this);
    private Runnable stopTask = new StopTask(this);
    private Runnable resumeTask = new ResumeTask(this);
    private boolean paused = false;
    public boolean musicPlaying = false;

    public BF_MIDlet() {
        // The direct assignment is skipped when keyLayout is -1, but configure below still
        // receives the value.
        if (ResourceTable.keyLayout != -1) {
            GameEngine.instance.keyLayout = ResourceTable.keyLayout;
        }
        AppLog.enabled = false;
        // The image cache gets 100 slots before the image table is loaded.
        ImageCache.images = new Image[100];
        ImageCache.keptIds = ResourceTable.keptImageIds;
        AppLog.imageLoader.load(2, ResourceTable.imageEntries);
        SpriteData.instance.loaded = false;
        GameEngine.instance.configure(ResourceTable.screenWidth, ResourceTable.screenHeight, ResourceTable.keyLayout, false);
        GameEngine.instance.createCanvas();
        GameEngine.instance.start(this);
        GameEngine.instance.useDefaultFrameTime(15);
        instance = this;
        if (this.splashScene == null) {
            this.splashScene = new SplashScene();
        }
        if (this.resourceLoader == null) {
            this.resourceLoader = new ResourceLoader();
        }
        if (this.menuScene == null) {
            this.menuScene = new MenuScene();
        }
        if (this.gameLoop == null) {
            this.gameLoop = new GameScreen();
        }
    }

    // Releases what the previous screen used and prepares the one selected in SplashScene.nextScreen.
    static void handleState(BF_MIDlet midlet) {
        // For example, with the menu (2) the loader and menu images are kept, game images are
        // freed, and then load and initScene run. With the game (3) the loader and menu images are
        // freed and initLevel runs. At startup (1) all three are freed and nothing is prepared.
        int screen = SplashScene.nextScreen;
        AppLog.cache.clear();
        if (screen != 2) {
            ResourceLoader.unload();
            midlet.menuScene.unloadImages();
        }
        if (screen != 3) {
            midlet.gameLoop.unloadImages();
        }
        if (screen == 1) {
            return;
        }
        if (screen == 2) {
            midlet.resourceLoader.load();
            midlet.menuScene.initScene();
        } else if (screen == 3) {
            midlet.gameLoop.initLevel();
        }
    }

    public final void enterMenu() {
        this.busy = true;
        SplashScene.nextScreen = 2;
        this.splashScene.show();
        new Thread(this.pauseTask).start();
    }

    public final void enterGame() {
        this.busy = true;
        SplashScene.nextScreen = 3;
        this.splashScene.show();
        new Thread(this.stopTask).start();
    }

    public final void exit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Clears the current displayable before notifying destruction; the unconditional flag is
        // not consulted.
        Display.getDisplay(instance).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
        // Records the pause, so a later startApp call skips the startup sequence.
        this.paused = true;
        this.gameLoop.showSubMenu();
    }

    protected void startApp() {
        if (this.paused) {
            return;
        }
        this.busy = true;
        SplashScene.nextScreen = 1;
        this.splashScene.show();
        new Thread(this.startTask).start();
        // startTask and resumeTask each run on their own thread, started one right after the
        // other.
        new Thread(this.resumeTask).start();
    }

    // Opens the link and, if it does not exit first, quits after a delay.
    public final void openLinkAndExit() {
        (linkThread = new Thread(new PlatformRequestTask(this))).start();
        // Only the first call creates the delayed exit; later calls start another link thread but
        // reuse the existing exit thread.
        if (exitThread == null) {
            (exitThread = new Thread(new ExitAfterDelayTask(this))).start();
        }
    }
}
