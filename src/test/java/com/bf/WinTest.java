/*
 * Hurts each of the three rivals and waits for them to disappear and for won screen 6. CONFIRM
 * must then save level 1 and the coins held. Afterwards the same GameScreen loads level 1 and
 * reaches screen 5 with its coins kept.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.c.actor.PacMan;
import com.bf.config.GameConfig;
import com.bf.game.GameScreen;
import com.bf.resource.GameState;

import java.util.Vector;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class WinTest {

    @Test
    public void lastPlayerStandingSavesCoinsAndStartsTheNextLevel() {
        Phone.start();
        Phone.newGame();
        Vector rivals = rivals();
        assertEquals(3, rivals.size());
        for (int i = 0; i < rivals.size(); i++) {
            ((PacMan) rivals.elementAt(i)).onHurt();
        }
        waitFor("the rivals to pop", () -> rivals().isEmpty(), 15000);
        waitFor("the won screen", () -> GameState.screen == 6, 2000);
        GameScreen won = game();
        // Coins are set by hand so a saved value of 240 can only come from this screen.
        won.money = 240;
        press(CONFIRM);
        assertEquals(1, GameConfig.getInstance().getLevel());
        assertEquals(240, GameConfig.getInstance().getCoins());
        waitFor("the next level", () -> Phone.scene() instanceof GameScreen && game().level == 1 && GameState.screen == 5, 15000);
        assertSame(won, game());
        assertEquals(240, game().money);
    }
}
