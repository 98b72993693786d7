/*
 * Walks the main menu: without a save, DOWN skips continue and both ends wrap round. Once the
 * config is activated, continue is offered, and two more presses of DOWN and then FIRE open
 * settings.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.config.GameConfig;
import com.bf.resource.GameState;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;

public class MainMenuTest {

    @Test
    public void entriesCycleAndWrapAndContinueNeedsAStartedGame() {
        Phone.start();
        // With no active save, DOWN from 0 skips continue (1) and lands on 2.
        press(DOWN);
        assertEquals("continue skipped", 2, GameState.selection);
        press(UP);
        assertEquals(0, GameState.selection);
        press(UP);
        assertEquals("wraps to exit", 6, GameState.selection);
        press(DOWN);
        assertEquals("wraps to new game", 0, GameState.selection);

        GameConfig.getInstance().activate();
        press(DOWN);
        assertEquals("continue offered", 1, GameState.selection);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals("settings open", 3, GameState.state);
    }
}
