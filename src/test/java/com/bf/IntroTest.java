/*
 * Starts a new game and checks that the intro pages forward with CONFIRM. After at least three
 * confirms the level banner (screen 2) follows, and on the first level play (screen 4) comes
 * without the shop.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.game.GameScreen;
import com.bf.resource.GameState;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IntroTest {

    @Test
    public void introTextsPageWithConfirmThenTheLevelNumberDropsInBeforePlay() {
        Phone.start();
        press(FIRE);
        press(CONFIRM);
        press(CONFIRM);
        waitForScene(GameScreen.class);
        assertEquals("intro", 1, GameState.screen);
        int confirms = 0;
        // The bound of 30 confirms keeps a stuck intro from looping; the assertion below then
        // fails.
        while (GameState.screen == 1 && confirms < 30) {
            press(CONFIRM);
            confirms++;
        }
        assertTrue("each of the three texts takes a confirm, got " + confirms, confirms >= 3 && confirms < 30);
        assertEquals("level banner", 2, GameState.screen);
        waitFor("play on the first level, without the shop", () -> GameState.screen == 4, 5000);
    }
}
