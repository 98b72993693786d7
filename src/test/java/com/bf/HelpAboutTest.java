/*
 * Opens about and then help from the main menu. It checks that the about text is longer than its
 * box, that it scrolls down one line and stops at the top, and that BACK returns to the menu state
 * -1 each time.
 */
package com.bf;

import com.a.a.a.AppLog;
import com.a.a.a.engine.Phone;
import com.bf.resource.GameState;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpAboutTest {

    @Test
    public void textsScrollWithinTheirBoxAndBackReturns() {
        Phone.start();
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals("about", 5, GameState.state);
        // page[0] is the scroll position, moved by DOWN and UP.
        int[] page = AppLog.textBox.getPage(0);
        assertTrue("more lines than the box holds", page[3] > page[2] && page[1] > 1);
        press(DOWN);
        assertEquals(1, page[0]);
        press(UP);
        // Two presses of UP from 1 leave page[0] at 0, so scrolling stops at the top.
        press(UP);
        assertEquals(0, page[0]);
        press(BACK);
        assertEquals(-1, GameState.state);

        press(UP);
        press(FIRE);
        assertEquals("help", 4, GameState.state);
        assertTrue(AppLog.textBox.getPage(0)[3] > 0);
        press(BACK);
        assertEquals(-1, GameState.state);
    }
}
