/*
 * Opens the shop from a restarted save holding 1000 coins and no items, then browses the wrapping
 * item list. It buys until the three item slots are full, checking the message shown and the coins
 * left after each purchase.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.config.GamePreConfig;
import com.bf.game.GameScreen;
import com.bf.resource.GameState;
import com.bf.ui.GameTexts;
import com.bf.ui.UiRenderer;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;

public class ShopTest {

    /**
     * Every purchase needs two CONFIRM presses: the first must raise confirmation sub-state 1, the
     * second accepts.
     */
    static void buy() {
        press(CONFIRM);
        assertEquals("asks first", 1, GameState.subState);
        press(CONFIRM);
    }

    @Test
    public void itemsAreBoughtIntoThreeSlotsWithTheCoinsHeld() throws Exception {
        Phone.start();
        ContinueTest.restartWith(new int[]{1, 1, 0, 1000, 0}, new int[]{-1, -1, -1, 0, 3});
        press(DOWN);
        press(FIRE);
        waitFor("the shop", () -> Phone.scene() instanceof GameScreen && GameState.screen == 5, 15000);
        int[] queue = (int[]) field(game(), "queue");
        assertEquals("the pin first", 0, queue[1]);
        press(LEFT);
        // Index 1 of the queue array goes from 0 to 6 on LEFT, so seven items are browsed; two
        // RIGHT presses then step 6, 0, 1.
        assertEquals("browsing wraps", 6, queue[1]);
        press(RIGHT);
        press(RIGHT);
        assertEquals("the tank", 1, queue[1]);

        buy();
        // Buying item 1 shows the first message and fills no slot, leaving the coins at 1000.
        assertEquals(GameTexts.purchaseMessages[0], field(UiRenderer.instance, "messageText"));
        assertEquals(-1, GamePreConfig.getInstance().getPrimary());
        assertEquals(1000, game().money);

        press(LEFT);
        for (int slot = 0; slot < 3; slot++) {
            buy();
            assertEquals(GameTexts.purchaseMessages[2], field(UiRenderer.instance, "messageText"));
        }
        assertEquals(0, GamePreConfig.getInstance().getPrimary());
        assertEquals(0, GamePreConfig.getInstance().getSecondary());
        assertEquals(0, GamePreConfig.getInstance().getTertiary());
        // Three purchases of item 0 cost 300 coins together, 100 each: 1000 falls to 700.
        assertEquals(700, game().money);

        buy();
        assertEquals(GameTexts.purchaseMessages[1], field(UiRenderer.instance, "messageText"));
        assertEquals(700, game().money);

        press(BACK);
        assertEquals("play", 4, GameState.screen);
    }
}
