/*
 * Checks the rules of play frame by frame on a frozen game. The suite starts the phone once,
 * begins a new game, keeps the player and then freezes, so each test advances frames itself with
 * step(). Before each test the board is cut down to the player alone on play screen 4, with one
 * bubble allowed and facing set to 3. Positions are given in cells of 24 pixels and converted to
 * the centre of a cell.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.actor.Npc;
import com.bf.actor.PathSprite;
import com.bf.actor.Soldier;
import com.bf.c.actor.MapState;
import com.bf.c.actor.PacMan;
import com.bf.ui.Palette;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The rules of play on the placeholder map (walls in even rows 2-12, columns 1, 3, 5, 8, 10 and 12),
// with the game's frames run one by one on the test's thread.
public class BoardRulesTest {
    /**
     * Kept from the new game and reused by every test; only its position and state change between
     * tests.
     */
    private static PacMan player;

    @BeforeClass
    public static void play() {
        Phone.start();
        Phone.newGame();
        player = player();
        Phone.freeze();
    }

    @Before
    public void emptyBoard() {
        // Everything but the player is removed, so boxes, bubbles and items from an earlier test
        // cannot affect this one.
        game().entities.removeAllElements();
        game().entities.addElement(player);
        game().setScreen(4);
        MapState.bubblesLeft[player.animSet] = 1;
        player.facing = 3;
    }

    static int center(int cell) {
        // Centre pixel of a cell: for example, cell 4 gives 4 * 24 + 12 = 108.
        return cell * 24 + 12;
    }

    static Npc box(int type, int row, int col) {
        // An Npc of the given type, added to the game at the centre of the cell at row, col; baseX
        // comes from the column and baseY from the row.
        Npc box = new Npc(type);
        box.baseX = center(col);
        box.baseY = center(row);
        game().entities.addElement(box);
        return box;
    }

    @Test
    public void burstReachesAlongFourLinesStoppedByWallsAndBoxesAndSetsOffOtherBubbles() {
        player.setPosition(center(1), center(14));
        Npc box = box(0, 4, 4);
        box.dropId = 6;
        step(0);
        // The bubble is at row 2, column 4 with reach 2. Upward it reaches rows 1 and 0; downward
        // it stops after one cell at the box in row 4; the walls at columns 3 and 5 of row 2 leave
        // it no reach sideways.
        Soldier bubble = new Soldier(center(4), center(2), 2, player.animSet);
        game().entities.addElement(bubble);
        assertEquals("up 2, down to the box, walls left and right", "2 1 0 0",
                bubble.rangeBounds[0] + " " + bubble.rangeBounds[1] + " " + bubble.rangeBounds[2] + " " + bubble.rangeBounds[3]);

        // Thirty frames pass so that the first bubble has used part of its time before the second
        // one is set.
        for (int i = 0; i < 30; i++) {
            step(0);
        }
        // The second bubble is at row 0, column 4 with reach 1, inside the first bubble's upward
        // line; the player is moved to row 1, column 4, also in that line.
        Soldier second = new Soldier(center(4), center(0), 1, player.animSet);
        game().entities.addElement(second);
        player.setPosition(center(4), center(1));
        int frames = 0;
        // The cap of 60 frames makes a bubble that never bursts fail the assertion below instead
        // of looping forever.
        while (game().entities.contains(bubble) && frames++ < 60) {
            step(0);
        }
        assertFalse(game().entities.contains(bubble));
        // Eight more frames let the chain burst and the trapping take effect before the checks.
        for (int i = 0; i < 8; i++) {
            step(0);
        }
        assertFalse("set off before its own time", game().entities.contains(second));
        assertEquals("the player in reach is trapped", 2, field(player, "state"));
        assertFalse("the box broke", game().entities.contains(box));
        // The box was given dropId 6 above, so exactly one item is expected.
        assertEquals("and dropped its item", 1, entities(PathSprite.class).size());
    }

    @Test
    public void fireNextToThePushableBoxPushesItUnlessSomethingIsBehind() {
        // The pushable box type depends on the current level.
        int pushable = Palette.pushableBoxTypes[game().level];
        // Pixel 67 lies in column 2 (pixels 48 to 71), beside the box in column 3; column 4 is
        // free and column 5 holds a plain box.
        player.setPosition(67, center(1));
        Npc box = box(pushable, 1, 3);
        box(0, 1, 5);
        step(0);
        step(FIRE);
        // One push moves the box to the centre of column 4, which is 108.
        assertEquals("pushed one cell", center(4), box.baseX);
        assertEquals(0, entities(Soldier.class).size());

        // Pixel 91 lies in column 3, next to the box now in column 4; the box in column 5 stands
        // behind it, so it cannot move.
        player.setPosition(91, center(1));
        step(0);
        step(FIRE);
        assertEquals("blocked by the box behind", center(4), box.baseX);
        assertEquals("a bubble is placed instead", 1, entities(Soldier.class).size());
    }

    @Test
    public void itemsChangeTheirPicker() {
        player.setPosition(center(2), center(1));
        // Three items at columns 3, 5 and 7 of row 1, each of a different type, in the player's
        // path.
        game().entities.addElement(new PathSprite(center(3), center(1), 6));
        game().entities.addElement(new PathSprite(center(5), center(1), 3));
        game().entities.addElement(new PathSprite(center(7), center(1), 5));
        int money = game().money;
        // Row 1 has no walls, so walking right crosses all three items; the column 8 bound ends
        // the loop if an item is never picked up.
        while (entities(PathSprite.class).size() > 0 && player.baseX < center(8)) {
            step(RIGHT);
        }
        assertEquals("coin", money + 20, game().money);
        // One bubble was set in emptyBoard, so the card raises the count to 2.
        assertEquals("bubble card", 2, MapState.bubblesLeft[player.animSet]);
        int x = player.baseX;
        step(LEFT);
        step(LEFT);
        // With the keys reversed, LEFT moves the player right, so its x grows.
        assertTrue("reversed keys", player.baseX > x);
    }

    @Test
    public void touchingATrappedRivalPopsItAndItScattersItems() {
        // (animSet + 1) % 4 gives a character other than the player's; for example, 3 gives 0.
        PacMan rival = new PacMan((player.animSet + 1) % 4);
        rival.setPosition(center(3), center(1));
        game().entities.addElement(rival);
        player.setPosition(center(1), center(1));
        step(0);
        rival.onHurt();
        int frames = 0;
        // Walking right from column 1 brings the player onto the rival in column 3; the loop stops
        // after 60 frames at most.
        while (game().entities.contains(rival) && frames++ < 60) {
            step(RIGHT);
        }
        assertFalse("popped", game().entities.contains(rival));
        assertTrue("items scattered", entities(PathSprite.class).size() >= 3);
    }
}
