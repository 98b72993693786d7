/*
 * Hurts the player three times in a new game. The first two hurts cost a life each and the player
 * respawns; the third, with one life left, leads to the lost screen, and the save stays active
 * until the menu returns, where it has been wiped.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.config.GameConfig;
import com.bf.game.MenuScene;
import com.bf.resource.GameState;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoseTest {

    @Test
    public void livesRespawnThePlayerThenTheCountdownWipesTheSave() {
        Phone.start();
        Phone.newGame();
        assertEquals("lives", 3, game().lives);
        // The lives go from 3 to 2 and then to 1; each time the player must be back among the
        // entities.
        for (int lives = 2; lives >= 1; lives--) {
            final int left = lives;
            player().onHurt();
            waitFor("a respawn", () -> game().lives == left, 15000);
            assertTrue(game().entities.contains(player()));
        }
        player().onHurt();
        waitFor("the lost screen", () -> GameState.screen == 7, 15000);
        assertTrue(GameConfig.getInstance().isActive());
        waitForScene(MenuScene.class);
        assertFalse("save wiped", GameConfig.getInstance().isActive());
    }
}
