/*
 * Plays the last level, found through continue from a save set to level index 14. It pops every
 * rival to win, and checks that the finished screen leads back to the menu with continue still
 * offered and the level unchanged.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.c.actor.PacMan;
import com.bf.config.GameConfig;
import com.bf.game.GameScreen;
import com.bf.game.MenuScene;
import com.bf.resource.GameState;

import java.util.Vector;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FinishTest {

    @Test
    public void winningTheFifteenthLevelFinishesTheGame() {
        Phone.start();
        GameConfig.getInstance().activate();
        // Levels are counted from 0, so 14 is the fifteenth.
        GameConfig.getInstance().setLevel(14);
        press(DOWN);
        press(FIRE);
        waitFor("the shop", () -> Phone.scene() instanceof GameScreen && GameState.screen == 5, 15000);
        assertEquals(14, game().level);
        press(BACK);
        assertEquals(4, GameState.screen);
        Vector rivals = rivals();
        for (int i = 0; i < rivals.size(); i++) {
            ((PacMan) rivals.elementAt(i)).onHurt();
        }
        waitFor("the finished screen", () -> GameState.screen == 8, 15000);
        press(BACK);
        assertTrue(GameConfig.getInstance().isTutorialDone());
        waitForScene(MenuScene.class);
        assertEquals("continue offered", 1, GameState.selection);
        assertEquals(14, GameConfig.getInstance().getLevel());
    }
}
