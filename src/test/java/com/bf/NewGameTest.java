/*
 * Starts a new game over an active save. Confirming wipes the level and item slots and opens the
 * character ring; BACK from the ring asks before returning to the menu. Turning the ring one step
 * and confirming twice starts level 0 with character 1 on the intro screen, with the save active
 * again.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.c.actor.MapState;
import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.game.GameScreen;
import com.bf.resource.GameState;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewGameTest {

    @Test
    public void savedGameIsWipedOnConfirmAndTheFrontCharacterStartsTheFirstLevel() {
        Phone.start();
        GameConfig.getInstance().activate();
        GameConfig.getInstance().setLevel(4);
        GamePreConfig.getInstance().setPrimary(2);
        // The slot is saved so that the wipe has something stored to clear.
        GamePreConfig.getInstance().save();

        press(FIRE);
        // An active save makes new game ask first (pendingState 0) before anything is wiped.
        assertEquals("overwrite prompt", 0, GameState.pendingState);
        press(CONFIRM);
        assertFalse(GameConfig.getInstance().isActive());
        assertEquals(0, GameConfig.getInstance().getLevel());
        assertEquals(-1, GamePreConfig.getInstance().getPrimary());
        assertEquals("character ring", 7, GameState.state);

        // BACK on the ring does not leave at once; it raises prompt 3, and CONFIRM then returns to
        // the menu.
        press(BACK);
        assertEquals("asks before leaving", 3, GameState.pendingState);
        press(CONFIRM);
        assertEquals(-1, GameState.state);

        press(FIRE);
        assertEquals(7, GameState.state);
        press(RIGHT);
        // The wait lets the ring finish turning, read through its private tileSlots, before the
        // choice is confirmed.
        waitFor("the ring to turn", () -> ((int[]) field(Phone.scene(), "tileSlots"))[0] == 1, 2000);
        press(CONFIRM);
        assertEquals("character prompt", 2, GameState.pendingState);
        press(CONFIRM);
        waitForScene(GameScreen.class);
        assertEquals(1, GamePreConfig.getInstance().getCharacter());
        assertTrue(GameConfig.getInstance().isActive());
        assertEquals(1, MapState.playerCharacter);
        assertEquals(0, game().level);
        assertEquals("intro", 1, GameState.screen);
    }
}
