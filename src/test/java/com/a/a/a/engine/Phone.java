/*
 * Drives the real MIDlet inside a headless MicroEmulator for the tests. start() launches it on a
 * thread of its own, then polls until the menu scene is current and records each distinct scene
 * class on the way. The key helpers send presses and releases through the emulator's display
 * access, with pauses between them. waitFor polls a condition every 5 ms and fails the test when
 * time runs out, and the other waits are built on it. freeze() swaps in an empty scene so that
 * step() can run the game screen's update, lateUpdate and paint itself, one frame per call.
 */
package com.a.a.a.engine;

import com.bf.c.actor.MapState;
import com.bf.c.actor.PacMan;
import com.bf.game.GameScreen;
import com.bf.game.MenuScene;
import com.bf.midlet.BF_MIDlet;
import com.bf.resource.GameState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Runs the real MIDlet under MicroEmulator without a window and presses the phone's keys.
public final class Phone {
    /**
     * These values are passed unchanged to keyPressed and keyReleased; 49, 51 and 55 are the
     * character codes of '1', '3' and '7'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;
    public static final int KEY1 = 49, KEY3 = 51, KEY7 = 55;

    /**
     * The 240 by 320 off-screen target that step() paints into; it is null until freeze() has run.
     */
    private static Graphics graphics;

    // The scenes shown while starting, in order.
    public static Vector seen = new Vector();

    public static void start() {
        // The emulator gets its own thread so this thread stays free to poll; the 240 by 320
        // device size matches the image made in freeze().
        new Thread(() -> Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "com.bf.midlet.BF_MIDlet"})).start();
        waitFor("the main menu", () -> {
            // BF_MIDlet.instance is null until the emulator has created the MIDlet, so scene() is
            // not asked before then.
            Scene current = BF_MIDlet.instance == null ? null : scene();
            // A class is recorded only when it differs from the last one, so a scene polled many
            // times appears once; for example A, A, B, B gives A, B.
            if (current != null && (seen.isEmpty() || seen.lastElement() != current.getClass())) {
                seen.addElement(current.getClass());
            }
            return current instanceof MenuScene;
        }, 30000);
        // Half a second more after the menu shows, before the first key is sent.
        sleep(500);
    }

    public static Scene scene() {
        return GameEngine.getScene(GameEngine.instance);
    }

    public static GameScreen game() {
        return BF_MIDlet.instance.gameLoop;
    }

    public static void press(int key) {
        // A press is a 150 ms hold followed by 150 ms with the key up, so each press takes about
        // 300 ms.
        hold(key, 150);
    }

    public static void hold(int key, long ms) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        // Waiting after the release as well keeps successive presses apart in time.
        sleep(150);
    }

    public static void holdUntil(int key, String what, BooleanSupplier condition) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            waitFor(what, condition, 5000);
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
        sleep(150);
    }

    // The engine shows a scene by setting the display again; the host then clears the keys: give it a moment.
    public static void waitForScene(Class kind) {
        waitFor(kind.getName(), () -> kind.isInstance(scene()), 15000);
        sleep(500);
    }

    public static void waitFor(String what, BooleanSupplier condition, long ms) {
        // The deadline is taken once; the condition is checked before the clock, so a condition
        // already true returns at once.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail() throws an AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    // From the main menu with no saved game: new game, the front character, through the intro to play.
    public static void newGame() {
        press(FIRE);
        press(CONFIRM);
        press(CONFIRM);
        waitForScene(GameScreen.class);
        // BACK is pressed once the game screen shows; the wait then allows up to 10 s for
        // GameState.screen to reach 4, the play screen.
        press(BACK);
        waitFor("play", () -> GameState.screen == 4, 10000);
    }

    public static PacMan player() {
        Vector players = entities(PacMan.class);
        for (int i = 0; i < players.size(); i++) {
            // The player is the PacMan whose animSet equals MapState.playerCharacter; if none
            // matches, null is returned.
            if (((PacMan) players.elementAt(i)).animSet == MapState.playerCharacter) {
                return (PacMan) players.elementAt(i);
            }
        }
        return null;
    }

    public static Vector rivals() {
        Vector rivals = entities(PacMan.class);
        // What is left is every other PacMan, in entity order.
        rivals.removeElement(player());
        return rivals;
    }

    public static Vector entities(Class kind) {
        Vector found = new Vector();
        // The game's entity list is read again on each pass, and the result is a new Vector that
        // the caller may change without touching the game.
        for (int i = 0; i < game().entities.size(); i++) {
            if (kind.isInstance(game().entities.elementAt(i))) {
                found.addElement(game().entities.elementAt(i));
            }
        }
        return found;
    }

    // Takes the game off the engine's threads; step() then runs its frames on the test's thread.
    public static void freeze() {
        // A scene whose methods do nothing; once the engine shows it, the engine no longer drives
        // the game screen, which stays reachable through BF_MIDlet.instance.gameLoop.
        Scene blank = new Scene() {
            public void update() {
            }

            public void lateUpdate() {
            }

            public void onIdle() {
            }

            public void paint(Graphics g) {
            }
        };
        // The sleeps before and after setScene give the engine time to finish a frame in progress
        // and take up the blank scene before the test starts stepping.
        sleep(200);
        GameEngine.instance.setScene(blank);
        sleep(200);
        graphics = Image.createImage(240, 320).getGraphics();
    }

    // One frame of the frozen game: input, rules, drawing; the held key is pressed for this frame.
    public static void step(int key) {
        // Input is cleared first, so a key from the previous step does not stay held; a key of 0
        // means no key this frame.
        GameEngine.instance.clearInput();
        if (key != 0) {
            GameEngine.pressKey(GameEngine.instance, key);
        }
        game().update();
        game().lateUpdate();
        game().paint(graphics);
        // 70 ms between frames.
        sleep(70);
    }

    // What the host prints from now on.
    public static ByteArrayOutputStream output() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // System.out is replaced from now on by an autoflushing stream into the buffer, so the
        // host's text shows in the buffer as soon as it is printed.
        System.setOut(new PrintStream(output, true));
        return output;
    }

    public static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            // getDeclaredField looks only at the object's own class, not its superclasses; any
            // reflection failure becomes an AssertionError.
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long ms) {
        try {
            // An interrupt becomes an AssertionError, so callers do not have to declare
            // InterruptedException.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
