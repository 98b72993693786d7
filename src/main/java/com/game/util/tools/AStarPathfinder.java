/*
 * Finds a four-directional route across a grid of per-tile costs using an A* search. A cost of
 * exactly 1 marks a wall; other values are the price of entering a tile. findPath resets the
 * per-search arrays, opens the tiles around the start and calls search. search repeatedly takes
 * the open tile with the lowest f, closes it and relaxes its neighbours until the goal is chosen
 * or nothing stays open. buildPath then follows stored parent directions back from the goal, and
 * findPath reverses them into the public path array.
 */
package com.game.util.tools;

import com.a.a.a.AppLog;
import com.a.a.a.e.Point;

import java.util.Vector;

public final class AStarPathfinder {

    private Vector pathCells = new Vector();
    /**
     * Number of tiles flagged open; the search stops when it reaches 0.
     */
    private int openCount = 0;
    private int closedCount = 0;
    private int startX = 0;
    private int startY = 0;
    private int goalX = 0;
    private int goalY = 0;
    private int height, width;
    private boolean closed[][];
    private int cost[][];
    /**
     * Per tile: [0] open flag, [1] g cost from the start, [2] Manhattan distance to the goal, [3]
     * f = g + h, [4] parent direction: 1 at y-1, 2 at y+1, 3 at x-1, 4 at x+1, 0 none.
     */
    private int[][][] nodes; // [open][g][h][f][parent]
    private long searchTime;

    private void markClosed(int x, int y) {
        // add walkable tile to closed list (visited nodes)
        closed[y][x] = true;
        closedCount++;
    }

    private void markOpen(int x, int y) {
        // add walkable tile to open list (to be inspected)
        nodes[y][x][0] = 1;
        openCount++;
    }

    private void unmarkOpen(int x, int y) {
        nodes[y][x][0] = 0;
        openCount--;
    }

    /**
     * Walls, out-of-range tiles and closed tiles all count as blocked, so a closed tile is never
     * reopened, even if a cheaper route to it shows up later.
     */
    private boolean isBlocked(int mx, int my) {
        // tile outside boundaries - blocked
        if (mx < 0 || mx >= this.width || my < 0 || my >= this.height) {
            return true;
        }
        // tile already in closed list - blocked
        if (closed[my][mx]) {
            return true;
        }
        // cost 1 - blocked
        if (cost[my][mx] == 1) {
            return true;
        }
        return false;
    }

    private void setParent(int x, int y, int p) {
        nodes[y][x][4] = p;
    }

    /**
     * Computes g as the g of the neighbour named by the parent code plus this tile's own cost,
     * then h and f. E.g. tile (3,2) with code 3 reads g from (2,2): g 5 plus cost 2 gives g 7, and
     * with goal (6,4) h is 3+2=5, so f is 12.
     */
    private void updateNode(int n_x, int n_y, int goal_x, int goal_y) {
        switch (nodes[n_y][n_x][4]) {
            case 1:
                nodes[n_y][n_x][1] = this.nodes[n_y - 1][n_x][1] + this.cost[n_y][n_x];
                break;
            case 2:
                nodes[n_y][n_x][1] = this.nodes[n_y + 1][n_x][1] + this.cost[n_y][n_x];
                break;
            case 3:
                nodes[n_y][n_x][1] = this.nodes[n_y][n_x - 1][1] + this.cost[n_y][n_x];
                break;
            case 4:
                nodes[n_y][n_x][1] = this.nodes[n_y][n_x + 1][1] + this.cost[n_y][n_x];
                break;
            default:
                nodes[n_y][n_x][1] = this.cost[n_y][n_x];
                break;
        }
        nodes[n_y][n_x][2] = Math.abs(n_x - goal_x) + Math.abs(n_y - goal_y);
        nodes[n_y][n_x][3] = nodes[n_y][n_x][1] + nodes[n_y][n_x][2];
    }

    private void search(int cx, int cy, int dx, int dy) {
        int l = 255;
        int i, j;
        // Ends when the current tile is the goal or the open set is empty; the goal is selected
        // but never closed.
        while (!((cx == dx && cy == dy) || openCount == 0)) {
            unmarkOpen(cx, cy);
            markClosed(cx, cy);
            // x + 1 neighbour
            if (!isBlocked(cx + 1, cy)) {
                if (nodes[cy][cx + 1][0] == 0) {
                    markOpen(cx + 1, cy);
                    setParent(cx + 1, cy, 3);
                    updateNode(cx + 1, cy, dx, dy);
                } else if (nodes[cy][cx + 1][0] == 1) {
                    // An already open neighbour is re-parented only if going through the current
                    // tile gives it a strictly lower g.
                    if (nodes[cy][cx][1] + this.cost[cy][cx + 1] < nodes[cy][cx + 1][1]) {
                        setParent(cx + 1, cy, 3);
                        updateNode(cx + 1, cy, dx, dy);
                    }
                }
            }
            // x - 1 neighbour
            if (!isBlocked(cx - 1, cy)) {
                if (nodes[cy][cx - 1][0] == 0) {
                    markOpen(cx - 1, cy);
                    setParent(cx - 1, cy, 4);
                    updateNode(cx - 1, cy, dx, dy);
                } else if (nodes[cy][cx - 1][0] == 1) {
                    if (nodes[cy][cx][1] + this.cost[cy][cx - 1] < nodes[cy][cx - 1][1]) {
                        setParent(cx - 1, cy, 4);
                        updateNode(cx - 1, cy, dx, dy);
                    }
                }
            }
            // y + 1 neighbour
            if (!isBlocked(cx, cy + 1)) {
                if (nodes[cy + 1][cx][0] == 0) {
                    markOpen(cx, cy + 1);
                    setParent(cx, cy + 1, 1);
                    updateNode(cx, cy + 1, dx, dy);
                } else if (nodes[cy + 1][cx][0] == 1) {
                    if (nodes[cy][cx][1] + this.cost[cy + 1][cx] < nodes[cy + 1][cx][1]) {
                        setParent(cx, cy + 1, 1);
                        updateNode(cx, cy + 1, dx, dy);
                    }
                }
            }
            // y - 1 neighbour
            if (!isBlocked(cx, cy - 1)) {
                if (nodes[cy - 1][cx][0] == 0) {
                    markOpen(cx, cy - 1);
                    setParent(cx, cy - 1, 2);
                    updateNode(cx, cy - 1, dx, dy);
                } else if (nodes[cy - 1][cx][0] == 1) {
                    if (nodes[cy][cx][1] + this.cost[cy - 1][cx] < nodes[cy - 1][cx][1]) {
                        setParent(cx, cy - 1, 2);
                        updateNode(cx, cy - 1, dx, dy);
                    }
                }
            }

            // Scans the full grid for the open tile with the lowest f. Because the comparison is
            // strict, ties go to the first tile in row-major order. If nothing is open, the
            // position stays put and the loop condition ends the search.
            l = Integer.MAX_VALUE;
            for (i = 0; i < this.height; i++) {
                for (j = 0; j < this.width; j++) {
                    if (nodes[i][j][0] == 1) {
                        if (l > nodes[i][j][3]) {
                            l = nodes[i][j][3];
                            // select the smallest available f value
                            cx = j;
                            cy = i;
                        }
                    }
                }
            }
        }
    }
    /**
     * Result: [x, y] cells from start to goal inclusive, or null when the goal was not reached.
     */
    public int path[][];

    /**
     * costGrid is indexed [y][x] and must be non-empty and rectangular. Start and goal must lie
     * inside it, or array access throws. The start tile itself is never checked for walls.
     */
    public final void findPath(final int costGrid[][], final int s_x, final int s_y, final int d_x, final int d_y) {
        searchTime = System.currentTimeMillis();
        // set class pointers
        cost = costGrid;
        width = cost[0].length;
        height = cost.length;
        startX = s_x;
        startY = s_y;
        goalX = d_x;
        goalY = d_y;
        closed = null;
        nodes = null;
        closed = new boolean[this.height][this.width];
        nodes = new int[this.height][this.width][5];
        closedCount = 0;
        openCount = 0;


        //
        // initialize basic data structures
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                nodes[y][x][0] = 0;
                // g is preset to the tile's own cost, so the start, which has no parent, begins
                // with g equal to its cost.
                nodes[y][x][1] = cost[y][x];
                nodes[y][x][2] = Math.abs(y - d_y) + Math.abs(x - d_x);
                nodes[y][x][3] = nodes[y][x][1] + nodes[y][x][2];
                nodes[y][x][4] = 0;
            }
        }


        //
        // put initial node on open list
        markOpen(s_x, s_y);

        //
        // check right, left, top and bottom and add them to open list
        if (!isBlocked(s_x + 1, s_y)) {
            markOpen(s_x + 1, s_y);
            setParent(s_x + 1, s_y, 3);
            updateNode(s_x + 1, s_y, d_x, d_y);
        }
        if (!isBlocked(s_x - 1, s_y)) {
            markOpen(s_x - 1, s_y);
            setParent(s_x - 1, s_y, 4);
            updateNode(s_x - 1, s_y, d_x, d_y);
        }
        if (!isBlocked(s_x, s_y + 1)) {
            markOpen(s_x, s_y + 1);
            setParent(s_x, s_y + 1, 1);
            updateNode(s_x, s_y + 1, d_x, d_y);
        }
        if (!isBlocked(s_x, s_y - 1)) {
            markOpen(s_x, s_y - 1);
            setParent(s_x, s_y - 1, 2);
            updateNode(s_x, s_y - 1, d_x, d_y);
        }

        //
        // close initial node
        unmarkOpen(s_x, s_y);
        markClosed(s_x, s_y);

        //
        // select the node (tile) that has the smallest h+g value
        int x = s_x;
        int y = s_y;
        // The first tile searched is the cheapest open neighbour, not the start. With no open
        // neighbour, x and y stay at the start and search exits at once because openCount is 0.
        int l = Integer.MAX_VALUE;
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < this.width; j++) {
                if (nodes[i][j][0] == 1) {
                    if (l > nodes[i][j][3]) {
                        l = nodes[i][j][3];
                        x = j;
                        y = i;
                    }
                }
            }
        }

        search(x, y, d_x, d_y);
        pathCells.removeAllElements();
        pathCells.addElement(new Point(this.goalX, this.goalY));
        buildPath(this.goalX, this.goalY);
        // a goal that the search never reached has no parent: there is no path
        if (((Point) pathCells.lastElement()).coords[0] == -1) {
            pathCells.removeAllElements();
        }

        if (pathCells.size() != 0) {
            path = new int[pathCells.size()][2];
        } else {
            path = null;
        }
        Point nodeAux;
        int qtd = 0;

        // cells were collected from goal to start, store them reversed
        for (int i = pathCells.size() - 1; i >= 0; i--) {
            nodeAux = (Point) pathCells.elementAt(i);
            if (path != null) {
                path[qtd][0] = nodeAux.coords[0];
                path[qtd][1] = nodeAux.coords[1];
            }
            qtd++;
        }
        pathCells.removeAllElements();
        // Elapsed milliseconds for the whole call, logged on every call.
        searchTime = System.currentTimeMillis() - searchTime;
        AppLog.log("A* TIME: " + searchTime);
    }

    /**
     * Walks parent codes from (x, y), appending each parent cell, and stops after adding the
     * start. A tile without a parent appends (-1,-1), and the next pass stops; findPath reads this
     * as no path. If the goal is the start, nothing is appended, so path holds that single cell.
     */
    private void buildPath(int x, int y) {
        int[] mPoint = new int[2];

        while (true) {
            if (nodes == null) {
                return;
            }
            if (x == startX && y == startY) {
                return;
            }
            if (x == -1 || y == -1) {
                return;
            }

            switch (nodes[y][x][4]) {
                case 1:
                    mPoint[0] = x;
                    mPoint[1] = y - 1;
                    break;
                case 2:
                    mPoint[0] = x;
                    mPoint[1] = y + 1;
                    break;
                case 3:
                    mPoint[0] = x - 1;
                    mPoint[1] = y;
                    break;
                case 4:
                    mPoint[0] = x + 1;
                    mPoint[1] = y;
                    break;
                default:
                    mPoint[0] = -1;
                    mPoint[1] = -1;
                    break;
            }
            pathCells.addElement(new Point(mPoint[0], mPoint[1]));
            x = mPoint[0];
            y = mPoint[1];
        }
    }
}
