/*
 * Places a timed blast on the tile grid that counts down, hits things along four arms, then
 * removes itself. The constructor runs scanArea(false) to measure reach without side effects. Each
 * init() call advances a two-state machine. State 0 counts timer up to timerLimit while checking
 * for an overlapping PacMan, then calls scanArea(true) and moves to state 1. State 1 counts
 * stepCounter to stepLimit, frees its grid tile, returns a count to MapState.bubblesLeft for its
 * owner and leaves the entity list. draw() shows the Marker in state 0 and the arm and centre
 * frames in state 1.
 */
package com.bf.actor;

import com.a.a.a.AppLog;
import com.a.a.a.c.MapData;
import com.a.a.a.e.Entity;
import com.a.a.a.f.ImageCache;
import com.a.a.a.g.SpriteAnimation;
import com.lib.util.algo.Collision;
import com.game.util.tools.ImageDrawer;
import com.bf.c.actor.MapState;
import com.bf.c.actor.PacMan;
import com.bf.c.effects.Marker;
import com.bf.c.map.TileMap;
import com.bf.midlet.BF_MIDlet;
import com.bf.ui.UiRenderer;

import javax.microedition.lcdui.Graphics;

public final class Soldier extends Entity {

    /**
     * Width and height copied into hitBox[2] and hitBox[3] by the constructor.
     */
    private int spriteWidth = 24;
    private int spriteHeight = 24;
    /**
     * Hit box as {left, top, width, height, flag}; left and top are recentred on baseX/baseY in
     * each state-0 call, and the flag at index 4 becomes 1 once a scan finds no overlapping
     * PacMan.
     */
    public int[] hitBox;
    /**
     * 0 while the countdown runs, 1 while the blast frames play; init() and draw() both switch on
     * it.
     */
    private int state = 0;
    /**
     * Counts up from 0 and sets off the blast on reaching timerLimit; resetTimer() jumps it
     * straight to the limit.
     */
    private int timer;
    private int timerLimit = 50;
    public boolean playerOnTop;
    /**
     * Number of tiles each arm may reach before a wall or an Npc cuts it short.
     */
    public int range;
    private Marker marker = new Marker(0);
    private int startRow;
    private int startCol;
    private int spanRows;
    private int spanCols;
    /**
     * Tiles searched around the own tile for an overlapping PacMan; 1 gives a 3x3 block before
     * clipping at map edges.
     */
    private int scanRadius = 1;
    /**
     * Reach actually found per arm, indexed 0 up, 1 down, 2 left, 3 right; a new array is built on
     * every scanArea call.
     */
    public int[] rangeBounds;
    /**
     * Counts state-1 calls up to stepLimit and is also passed to the drawer as the frame position
     * of the blast animation.
     */
    private int stepCounter = 0;
    private int stepLimit = 4;
    /**
     * Index into MapState.bubblesLeft that is incremented when this entity removes itself.
     */
    private int owner;

    /**
     * Does nothing; all timed behaviour lives in init().
     */
    public final void update() {
    }

    /**
     * Setting timer to the limit makes the next state-0 init() call see timer >= timerLimit (50
     * becomes 51) and explode, which is how one blast sets off another lying in its arms.
     */
    private void resetTimer() {
        timer = timerLimit;
    }

    public final void init() {
        SpriteAnimation e = null;
        switch (state) {
            case 0:
                // Keeps the box centred on the base point: with the 24x24 box and baseX 60, the
                // left edge is 48.
                hitBox[0] = baseX - hitBox[2] / 2;
                hitBox[1] = baseY - hitBox[3] / 2;
                timer++;
                // On expiry the blast is applied at once and state moves to 1; the rest of this
                // call still runs the overlap check below.
                if (timer >= timerLimit) {
                    scanArea(true);
                    state = 1;
                }
                // While a PacMan was last seen overlapping, rescan; once a scan finds none the
                // flag stays false, since nothing in this class sets it again, and the else branch
                // marks hitBox[4].
                if (playerOnTop) {
                    playerOnTop = false;
                    // The neighbourhood is (2*scanRadius+1) tiles square, centred on the own tile.
                    spanCols = (scanRadius << 1) + 1;
                    spanRows = (scanRadius << 1) + 1;
                    startCol = baseX / TileMap.instance.tileSize - scanRadius;
                    startRow = baseY / TileMap.instance.tileSize - scanRadius;
                    // Clip at the top-left edge by shrinking the span: at column 0 startCol is -1,
                    // so spanCols 3 becomes 2 starting from column 0.
                    if (startCol < 0) {
                        spanCols += startCol;
                        startCol = 0;
                    }
                    if (startRow < 0) {
                        spanRows += startRow;
                        startRow = 0;
                    }
                    // Clip at the bottom-right edge: with 10 columns and own column 9, startCol 8
                    // plus span 3 gives 11, so d is 1 and the span becomes 2, ending at column 9.
                    if (startCol + spanCols >= TileMap.instance.mapCols) {
                        int d = startCol + spanCols - TileMap.instance.mapCols;
                        spanCols -= d;
                    }
                    if (startRow + spanRows >= TileMap.instance.mapRows) {
                        int d = startRow + spanRows - TileMap.instance.mapRows;
                        spanRows -= d;
                    }
                    for (int row = startRow; row < startRow + spanRows; row++) {
                        for (int col = startCol; col < startCol + spanCols; col++) {
                            for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[row][col].size(); i++) {
                                Object o = BF_MIDlet.instance.gameLoop.cells[row][col].elementAt(i);
                                if ((o instanceof PacMan)) {
                                    e = (PacMan) o;
                                    // Only PacMans whose first frame-table row has a nonzero fifth
                                    // entry count, and the box held in that same row must overlap
                                    // this hit box.
                                    if ((e.frameTable[0][4] != 0) && (Collision.overlaps(
                                            hitBox[0],
                                            hitBox[1],
                                            hitBox[2],
                                            hitBox[3],
                                            e.frameTable[0][0],
                                            e.frameTable[0][1],
                                            e.frameTable[0][2],
                                            e.frameTable[0][3]))) {
                                        playerOnTop = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    hitBox[4] = 1;
                }
                return;
            // Blast phase: after stepLimit calls the entity clears its Grid tile, gives one count
            // back to its owner and removes itself from the entity list.
            case 1:
                stepCounter++;
                if (stepCounter >= stepLimit) {
                    // Tile position comes from base pixels by integer division, e.g. baseY 60 with
                    // tileSize 24 is row 2.
                    int row = baseY / TileMap.instance.tileSize;
                    int col = baseX / TileMap.instance.tileSize;
                    Grid.instance.tiles[row][col] = 0;
                    MapState.bubblesLeft[owner]++;
                    BF_MIDlet.instance.gameLoop.entities.removeElement(this);
                }
                break;
        }
    }

    // Measures how far the blast reaches in each direction; when triggered it also hits what it reaches.
    private void scanArea(boolean aTriggered) {
        Object o = null;
        Npc result = null;
        Soldier other = null;
        PacMan target = null;
        PathSprite trail = null;
        boolean blocked = false;
        int count = 1;
        // Each arm starts at full range and is shortened only by an Npc or a blocking collision
        // box; a step whose index falls off the map is skipped without shortening the arm.
        int distance = range;
        rangeBounds = new int[4];
        rangeBounds[0] = distance;
        rangeBounds[1] = distance;
        rangeBounds[2] = distance;
        rangeBounds[3] = distance;
        int col = baseX / TileMap.instance.tileSize;
        int row = baseY / TileMap.instance.tileSize;
        // The own cell is touched only when triggered: PacMans and Npcs in it are hurt and
        // PathSprites leave the entity list; it never limits reach.
        if ((aTriggered)
                && (BF_MIDlet.instance.gameLoop.cells[row][col].size() != 0)) {
            for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[row][col].size(); i++) {
                o = BF_MIDlet.instance.gameLoop.cells[row][col].elementAt(i);
                if ((o instanceof PacMan)) {
                    target = (PacMan) o;
                    target.onHurt();
                } else if ((o instanceof Npc)) {
                    result = (Npc) o;
                    result.hurt();
                } else if ((o instanceof PathSprite)) {
                    trail = (PathSprite) o;
                    BF_MIDlet.instance.gameLoop.entities.removeElement(trail);
                }
            }
        }
        blocked = false;
        // Upward arm. Objects in a cell are handled before that cell's collision box is tested, so
        // a triggered blast also hurts things on a blocking tile; with range 3 and a blocking box
        // two tiles up, rangeBounds[0] becomes 1.
        for (count = 1; count <= distance; count++) {
            if (row - count < 0) {
                continue;
            }
            if (BF_MIDlet.instance.gameLoop.cells[row - count][col].size() != 0) {
                for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[(row - count)][col].size(); i++) {
                    o = BF_MIDlet.instance.gameLoop.cells[(row - count)][col].elementAt(i);
                    if ((aTriggered) && ((o instanceof PacMan))) {
                        target = (PacMan) o;
                        target.onHurt();
                    } else if ((o instanceof Npc)) {
                        if (aTriggered) {
                            result = (Npc) o;
                            result.hurt();
                        }
                        rangeBounds[0] = (count - 1);
                        blocked = true;
                        // Skips the rest of this cell's objects; blocked then ends the arm after
                        // the box test.
                        break;
                    }
                    // Another blast in the arm gets its timer maxed so it goes off on its next
                    // state-0 call.
                    if ((aTriggered) && ((o instanceof Soldier))) {
                        other = (Soldier) o;
                        other.resetTimer();
                    }
                    // Only a triggered scan removes PathSprites; any other object just moves the
                    // loop to the next one.
                    if ((!aTriggered) || (!(o instanceof PathSprite)))
                        continue;
                    trail = (PathSprite) o;
                    BF_MIDlet.instance.gameLoop.entities.removeElement(trail);
                }
            }

            // A nonzero index 4 in this tile's collision box makes it blocking, and the reach
            // stops one tile short of it.
            if (MapData.instance.collisionBoxes[0][row - count][col][4] != 0) {
                rangeBounds[0] = (count - 1);
                blocked = true;
            }

            if (blocked)
                break;
        }

        blocked = false;
        // Downward arm, same rules as the upward one, writing rangeBounds[1].
        for (count = 1; count <= distance; count++) {
            if (row + count >= TileMap.instance.mapRows) {
                continue;
            }
            if (BF_MIDlet.instance.gameLoop.cells[row + count][col].size() != 0) {
                for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[(row + count)][col].size(); i++) {
                    o = BF_MIDlet.instance.gameLoop.cells[(row + count)][col].elementAt(i);
                    if ((aTriggered) && ((o instanceof PacMan))) {
                        target = (PacMan) o;
                        target.onHurt();
                    } else if ((o instanceof Npc)) {
                        if (aTriggered) {
                            result = (Npc) o;
                            result.hurt();
                        }
                        rangeBounds[1] = (count - 1);
                        blocked = true;
                        break;
                    }
                    if ((aTriggered) && ((o instanceof Soldier))) {
                        other = (Soldier) o;
                        other.resetTimer();
                    }
                    if ((!aTriggered) || (!(o instanceof PathSprite)))
                        continue;
                    trail = (PathSprite) o;
                    BF_MIDlet.instance.gameLoop.entities.removeElement(trail);
                }
            }

            if (MapData.instance.collisionBoxes[0][row + count][col][4] != 0) {
                rangeBounds[1] = (count - 1);
                blocked = true;
            }

            if (blocked)
                break;
        }

        blocked = false;
        // Left arm, same rules, writing rangeBounds[2].
        for (count = 1; count <= distance; count++) {
            if (col - count < 0) {
                continue;
            }
            if (BF_MIDlet.instance.gameLoop.cells[row][col - count].size() != 0) {
                for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[(row)][col - count].size(); i++) {
                    o = BF_MIDlet.instance.gameLoop.cells[(row)][col - count].elementAt(i);
                    if ((aTriggered) && ((o instanceof PacMan))) {
                        target = (PacMan) o;
                        target.onHurt();
                    } else if ((o instanceof Npc)) {
                        if (aTriggered) {
                            result = (Npc) o;
                            result.hurt();
                        }
                        rangeBounds[2] = (count - 1);
                        blocked = true;
                        break;
                    }
                    if ((aTriggered) && ((o instanceof Soldier))) {
                        other = (Soldier) o;
                        other.resetTimer();
                    }
                    if ((!aTriggered) || (!(o instanceof PathSprite)))
                        continue;
                    trail = (PathSprite) o;
                    BF_MIDlet.instance.gameLoop.entities.removeElement(trail);
                }
            }

            if (MapData.instance.collisionBoxes[0][row][col - count][4] != 0) {
                rangeBounds[2] = (count - 1);
                blocked = true;
            }

            if (blocked)
                break;
        }

        blocked = false;
        // Right arm, same rules, writing rangeBounds[3].
        for (count = 1; count <= distance; count++) {
            if (col + count >= TileMap.instance.mapCols) {
                continue;
            }
            if (BF_MIDlet.instance.gameLoop.cells[row][col + count].size() != 0) {
                for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[(row)][col + count].size(); i++) {
                    o = BF_MIDlet.instance.gameLoop.cells[(row)][col + count].elementAt(i);
                    if ((aTriggered) && ((o instanceof PacMan))) {
                        target = (PacMan) o;
                        target.onHurt();
                    } else if ((o instanceof Npc)) {
                        if (aTriggered) {
                            result = (Npc) o;
                            result.hurt();
                        }
                        rangeBounds[3] = (count - 1);
                        blocked = true;
                        break;
                    }
                    if ((aTriggered) && ((o instanceof Soldier))) {
                        other = (Soldier) o;
                        other.resetTimer();
                    }
                    if ((!aTriggered) || (!(o instanceof PathSprite)))
                        continue;
                    trail = (PathSprite) o;
                    BF_MIDlet.instance.gameLoop.entities.removeElement(trail);
                }
            }

            if (MapData.instance.collisionBoxes[0][row][col + count][4] != 0) {
                rangeBounds[3] = (count - 1);
                blocked = true;
            }

            if (blocked)
                break;
        }

        // Logs the range followed by the four measured reaches.
        AppLog.log(distance + " " + rangeBounds[0] + " " + rangeBounds[1] + " " + rangeBounds[2] + " " + rangeBounds[3]);
    }

    public final void draw(Graphics aGraphics) {
        int bx;
        int by;
        // x and y hold the screen position, the base point minus the camera offset from TileMap.
        x = (bx = baseX - TileMap.instance.getOffsetX());
        y = (by = baseY - TileMap.instance.getOffsetY());
        switch (state) {
            case 0:
                // A marker outside the screen area is not drawn.
                if ((UiRenderer.instance.isOutsideX(bx)
                        || UiRenderer.instance.isOutsideY(by)))
                    break;
                marker.setPosition(bx, by);
                marker.draw(aGraphics);
                break;
            case 1:
                for (int i = 0; (i < rangeBounds[0])
                        || (i < rangeBounds[1])
                        || (i < rangeBounds[2])
                        || (i < rangeBounds[3]); i++) {
                    // Upward segment j sits j+1 tiles above the centre, so a reach of 2 draws at
                    // one and two tiles up; stepCounter against stepLimit picks the animation
                    // frame.
                    for (int j = 0; j < rangeBounds[0]; j++) {
                        ImageDrawer.draw(
                                aGraphics,
                                ImageCache.images[6],
                                bx,
                                by - TileMap.instance.tileSize - j * TileMap.instance.tileSize,
                                stepCounter,
                                stepLimit,
                                3,
                                6);
                    }
                    // Downward segments, mirrored below the centre.
                    for (int j = 0; j < rangeBounds[1]; j++) {
                        ImageDrawer.draw(
                                aGraphics,
                                ImageCache.images[6],
                                bx,
                                by + TileMap.instance.tileSize + j * TileMap.instance.tileSize,
                                stepCounter,
                                stepLimit,
                                3,
                                5);
                    }
                    // Left segments, stepping one tile further left per j.
                    for (int j = 0; j < rangeBounds[2]; j++) {
                        ImageDrawer.draw(
                                aGraphics,
                                ImageCache.images[6],
                                bx - TileMap.instance.tileSize - j * TileMap.instance.tileSize,
                                by,
                                stepCounter,
                                stepLimit,
                                3,
                                3);
                    }
                    // Right segments go through the sprite drawer instead of ImageDrawer.
                    for (int j = 0; j < rangeBounds[3]; j++) {
                        AppLog.spriteDrawer.drawFrame(
                                aGraphics,
                                ImageCache.images[6],
                                bx + TileMap.instance.tileSize + j * TileMap.instance.tileSize,
                                by,
                                stepCounter,
                                stepLimit,
                                3);
                    }
                }
                // The centre frame is drawn after the arms so it lies on top of them.
                AppLog.spriteDrawer.drawFrame(
                        aGraphics,
                        ImageCache.images[7],
                        bx,
                        by,
                        stepCounter,
                        stepLimit,
                        3);
                break;
        }
    }

    public Soldier(int aX, int aY, int aRange, int aOwner) {
        owner = aOwner;
        baseX = aX;
        baseY = aY;
        range = aRange;
        marker.setAnimation(0, true);
        marker.visible = true;
        marker.frameDelay = 100;
        state = 0;
        timer = 0;
        // Left and top stay 0 until the first init() call centres them on the base point.
        hitBox = new int[5];
        hitBox[0] = 0;
        hitBox[1] = 0;
        hitBox[2] = spriteWidth;
        hitBox[3] = spriteHeight;
        hitBox[4] = 0;
        // Starting true makes the first state-0 call check for an overlapping PacMan before the
        // flag can drop.
        playerOnTop = true;
        // Side-effect-free scan, so rangeBounds is filled before the blast goes off.
        scanArea(false);
    }
}
