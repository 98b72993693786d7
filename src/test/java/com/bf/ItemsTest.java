/*
 * Fills the three item slots before a new game, then presses 1, 3 and 7 in play. Each key uses the
 * item in its slot, empties that slot to -1 and has its own visible effect: a cooldown, frozen
 * time or a plane mount.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.config.GamePreConfig;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ItemsTest {

    @Test
    public void keysOneThreeAndSevenUseTheItemsInTheSlots() {
        Phone.start();
        // The slots are set before newGame, so the game starts with them filled.
        GamePreConfig.getInstance().setPrimary(5);
        GamePreConfig.getInstance().setSecondary(3);
        GamePreConfig.getInstance().setTertiary(2);
        Phone.newGame();

        press(KEY1);
        assertTrue("detector shows the boxes with items", game().cooldown > 0);
        assertEquals(-1, GamePreConfig.getInstance().getPrimary());

        assertFalse(game().timeStopped);
        press(KEY3);
        assertTrue("clock freezes the rivals", game().timeStopped);
        assertEquals(-1, GamePreConfig.getInstance().getSecondary());

        press(KEY7);
        assertTrue("plane mount", player().hasPlane());
        assertEquals(-1, GamePreConfig.getInstance().getTertiary());
    }
}
