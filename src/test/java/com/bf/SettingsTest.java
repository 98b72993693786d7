/*
 * Walks the main menu by key presses to the entry that opens state 3, turns music on and confirms,
 * and checks that backing out leaves it unchanged. It then starts a game and follows sound channel
 * 0 until leaving the game stops it.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.audio.SoundPlayer;
import com.bf.midlet.BF_MIDlet;
import com.bf.resource.GameState;
import com.bf.resource.ResourceTable;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest {

    @Test
    public void soundIsKeptOnConfirmLeftOnBackAndPlaysDuringALevel() {
        Phone.start();
        // Two DOWN presses from selection 0 reach the third entry.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(3, GameState.state);
        press(UP);
        press(CONFIRM);
        assertTrue(ResourceTable.musicEnabled);
        assertEquals(-1, GameState.state);

        press(FIRE);
        press(DOWN);
        press(BACK);
        assertTrue("left as it was", ResourceTable.musicEnabled);

        press(UP);
        press(UP);
        assertEquals(0, GameState.selection);
        Phone.newGame();
        // Channel 0 reporting 400 is taken as music playing; after BACK it must fall to -1.
        waitFor("the music", () -> SoundPlayer.getState(0) == 400, 5000);
        press(BACK);
        waitFor("the music to stop", () -> SoundPlayer.getState(0) == -1, 5000);
        assertFalse(BF_MIDlet.instance.musicPlaying);
    }
}
