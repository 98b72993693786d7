/*
 * Opens the in-game menu with BACK and walks its entries: sound turns the music on, help opens,
 * and resume returns to play with the music running. A host pause reopens the menu and stops the
 * music, and exit, once confirmed, returns to the main menu.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.audio.SoundPlayer;
import com.bf.game.MenuScene;
import com.bf.resource.GameState;
import com.bf.resource.ResourceTable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameMenuTest {

    @Test
    public void backOrThePausedHostOpensTheGameMenu() {
        Phone.start();
        Phone.newGame();
        press(BACK);
        assertEquals("game menu", 9, GameState.screen);
        press(DOWN);
        press(FIRE);
        // DOWN then FIRE opens the second entry, sound; after CONFIRM, option -1 means no entry is
        // open.
        assertEquals("sound", 1, GameState.option);
        press(UP);
        press(CONFIRM);
        assertTrue(ResourceTable.musicEnabled);
        assertEquals(-1, GameState.option);

        press(DOWN);
        press(FIRE);
        assertEquals("help", 2, GameState.option);
        press(BACK);
        press(UP);
        // Two presses of UP go from help (2) back to resume (0).
        press(UP);
        assertEquals("resume", 0, GameState.selected);
        press(FIRE);
        assertEquals(4, GameState.screen);
        // State 400 on channel 0 is the value the test takes as playing; -1 below is taken as
        // stopped.
        waitFor("the music", () -> SoundPlayer.getState(0) == 400, 5000);

        // pauseApp is called directly, as the host would call it.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("paused by the host", 9, GameState.screen);
        waitFor("the music to stop", () -> SoundPlayer.getState(0) == -1, 5000);

        // UP from resume wraps round to exit, entry 3.
        press(UP);
        assertEquals("exit", 3, GameState.selected);
        press(FIRE);
        assertEquals("asks first", 0, GameState.subState);
        press(CONFIRM);
        waitForScene(MenuScene.class);
        assertEquals(-1, GameState.state);
    }
}
