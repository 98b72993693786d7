/*
 * Drives one round through the host: a new game must seat four players on corner cells. The player
 * walks into the map edge, places one bubble, steps two cells clear and waits for the burst to
 * return the bubble. By then at least one rival must have left its start. Every check reads live
 * entity fields between key presses, so the steps depend on their order.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.actor.Soldier;
import com.bf.c.actor.MapState;
import com.bf.c.actor.PacMan;
import com.bf.ui.Palette;

import java.util.Vector;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    /**
     * Counts Soldier entities in the same 24-pixel cell as the point, by integer division of both
     * coordinates; a Soldier at baseX 50 and a point at x 60 both fall in column 2.
     */
    static int bubblesAt(int x, int y) {
        int count = 0;
        Vector bubbles = entities(Soldier.class);
        for (int i = 0; i < bubbles.size(); i++) {
            Soldier s = (Soldier) bubbles.elementAt(i);
            if (s.baseX / 24 == x / 24 && s.baseY / 24 == y / 24) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void playerMovesPlacesABubbleThatBurstsAndRivalsActByThemselves() {
        Phone.start();
        Phone.newGame();
        Vector players = entities(PacMan.class);
        assertEquals(4, players.size());
        int[][] start = new int[4][];
        for (int i = 0; i < 4; i++) {
            PacMan p = (PacMan) players.elementAt(i);
            start[i] = new int[]{p.baseX, p.baseY};
            boolean corner = false;
            for (int c = 0; c < 4; c++) {
                corner |= Palette.cornerPositions[c][0] == p.baseX && Palette.cornerPositions[c][1] == p.baseY;
            }
            assertTrue("starts on a corner", corner);
        }

        PacMan player = player();
        int x = player.baseX;
        // A corner left of 100 walks left, else right, so the player runs into the edge beside its
        // own corner.
        boolean left = x < 100;
        hold(left ? LEFT : RIGHT, 600);
        // On the left the frame's first value must reach 0; on the right that value plus the third
        // must reach 14 * 24 = 336.
        assertEquals("the map's edge blocks", left ? 0 : 14 * 24, player.frameTable[0][0] + (left ? 0 : player.frameTable[0][2]));

        int bx = player.baseX, by = player.baseY;
        press(FIRE);
        assertEquals("a bubble on the player's cell", 1, bubblesAt(bx, by));
        assertEquals(0, MapState.bubblesLeft[player.animSet]);
        press(FIRE);
        assertEquals("only as many bubbles as held", 1, bubblesAt(bx, by));

        // The target column is counted from the starting x, two cells back toward the middle; from
        // a start in column 0 it is column 2.
        int cell = x / 24 + (left ? 2 : -2);
        holdUntil(left ? RIGHT : LEFT, "two cells away", () -> player.baseX / 24 == cell);

        waitFor("the burst", () -> bubblesAt(bx, by) == 0, 6000);
        assertEquals("the bubble comes back", 1, MapState.bubblesLeft[player.animSet]);

        boolean moved = false;
        for (int i = 0; i < 4; i++) {
            PacMan p = (PacMan) players.elementAt(i);
            moved |= p != player && (p.baseX != start[i][0] || p.baseY != start[i][1]);
        }
        assertTrue("a rival moved by itself", moved);
    }
}
