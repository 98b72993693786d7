/*
 * Checks AStarPathfinder on small grids where 1 marks a blocked cell. path holds [x, y] pairs from
 * the start to the goal; it is null when the goal cannot be reached. The tests cover going round a
 * wall, a goal that is walled off, and a long open row.
 */
package com.bf;

import com.game.util.tools.AStarPathfinder;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PathfinderTest {

    // 1 is blocked; the wall in column 2 leaves a gap in the bottom row only
    private static final int[][] GRID = {
            {0, 0, 1, 0, 0},
            {0, 0, 1, 0, 0},
            {0, 0, 1, 0, 0},
            {0, 0, 1, 0, 0},
            {0, 0, 0, 0, 0}};

    @Test
    public void pathGoesRoundTheWallOneFreeStepAtATime() {
        AStarPathfinder finder = new AStarPathfinder();
        // The start (0, 0) and the goal (4, 0) lie on either side of the wall in column 2.
        finder.findPath(GRID, 0, 0, 4, 0);
        int[][] path = finder.path;
        assertArrayEquals(new int[]{0, 0}, path[0]);
        assertArrayEquals(new int[]{4, 0}, path[path.length - 1]);
        // 4 steps down to row 4, 4 right and 4 back up make 12 steps, so the path holds 13 cells.
        assertEquals("shortest way through the gap", 13, path.length);
        for (int i = 1; i < path.length; i++) {
            // Each step changes one coordinate by exactly one and lands on a free cell.
            assertEquals(1, Math.abs(path[i][0] - path[i - 1][0]) + Math.abs(path[i][1] - path[i - 1][1]));
            assertEquals(0, GRID[path[i][1]][path[i][0]]);
        }
    }

    @Test
    public void closedOffGoalGivesNoWayFromTheStart() {
        // Column 2 is blocked in every row, so nothing from columns 0 and 1 can reach column 3.
        int[][] grid = {
                {0, 0, 1, 0},
                {0, 0, 1, 0},
                {0, 0, 1, 0}};
        AStarPathfinder finder = new AStarPathfinder();
        finder.findPath(grid, 0, 0, 3, 1);
        assertNull("no path", finder.path);
    }

    @Test
    public void aLongOpenRowIsStillSearchedToItsEnd() {
        // A single row of 300 free cells; the path from 0 to 299 holds every one of them, 300
        // cells and 299 steps.
        int[][] row = new int[1][300];
        AStarPathfinder finder = new AStarPathfinder();
        finder.findPath(row, 0, 0, 299, 0);
        assertEquals(300, finder.path.length);
        assertArrayEquals(new int[]{0, 0}, finder.path[0]);
    }
}
