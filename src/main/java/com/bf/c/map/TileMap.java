/*
 * Keeps the scrolling camera, the drawn tile window and layered drawing for the loaded map, shared
 * through the static instance. init(aId) loads a map through MapData, sizes map and view, clears
 * the collision grid and spawns an Npc for each high-layer tile. centerOn sets a clamped target
 * offset, updateScroll eases the offset toward it and recomputes which rows and columns to draw,
 * and updateAnimation raises a flag paint uses to advance mid-layer frames. paint draws the low
 * layer, then each row's mid tiles followed by that row's entities sorted by position, and last a
 * PacMan with hasPlane().
 */
package com.bf.c.map;

import com.a.a.a.AppLog;
import com.a.a.a.c.MapData;
import com.a.a.a.engine.Scene;
import com.a.a.a.e.Entity;
import com.game.util.tools.ImageDrawer;
import com.bf.actor.Npc;
import com.bf.c.actor.CollisionMap;
import com.bf.c.actor.PacMan;
import com.bf.midlet.BF_MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    private int originCol = 0;
    private int originRow = 0;
    private int endCol = 0;
    private int endRow = 0;
    /**
     * Tile size in pixels applied by init().
     */
    private int defaultTileSize = 24;
    /**
     * Screen size in pixels, taken from Scene in init().
     */
    public int viewWidth;
    public int viewHeight;
    public int mapCols; //map width in tiles
    public int mapRows; //map height in tiles
    public int mapPixelWidth; //map width in pixels
    public int mapPixelHeight; //map height in pixels
    public int tileSize; //tile width and height
    private int offsetX;
    private int offsetY;
    private int targetOffsetX;
    private int targetOffsetY;
    /**
     * One list per map row, refilled on each paint with the entities whose base point falls in
     * that row.
     */
    private Vector[] rowSprites;
    /**
     * Set when an axis offset changes; updateScroll then recomputes the tile window for that axis.
     */
    private boolean dirtyX;
    private boolean dirtyY;
    /**
     * Drawn tile window: first column/row and count, including a scrollSpeed margin on each side,
     * clipped to the map.
     */
    private int firstCol;
    private int numCols;
    private int firstRow;
    private int numRows;
    /**
     * Tiles needed to cover the view, rounded up.
     */
    private int visibleCols;
    private int visibleRows;
    /**
     * Extra tiles drawn beyond each side of the view.
     */
    private int scrollSpeed;
    /**
     * Half a tile, added so each tile is drawn at its centre point.
     */
    private int halfTile;
    private int currentTile;
    private int[][] tileFrames;
    private int frameIndex;
    /**
     * Current animation frame of each cell's mid-layer tile.
     */
    private int[][] frameIndices;
    private boolean snapPending;
    private boolean animates;
    /**
     * Milliseconds of AppLog.currentTime between frame advances.
     */
    private int animationPeriod;
    private long lastAnimationTime;
    private boolean animateNow;
    /**
     * Scroll steps, largest first, used by updateScroll.
     */
    private int[] easingSteps;
    /**
     * PacMan held back from its row so it is drawn after all tiles and entities.
     */
    private PacMan pendingSpecial;
    /**
     * Shared map; the initializer and every constructor call overwrite it.
     */
    public static TileMap instance = new TileMap();

    public final void updateScroll() {
        // A pending snap jumps straight to the target; otherwise each axis moves by the first step
        // strictly below the remaining gap, or by the last step. With steps 50, 5, 3, 1 a gap of
        // 60 goes +50, +5, +3, +1, +1 and lands exactly on the target.
        if (snapPending) {
            snapPending = false;
            offsetX = targetOffsetX;
            offsetY = targetOffsetY;
            dirtyX = true;
            dirtyY = true;
        }
        if (targetOffsetX > offsetX) {
            int diff = targetOffsetX - offsetX;
            if (diff > easingSteps[0]) {
                offsetX += easingSteps[0];
            } else if (diff > easingSteps[1]) {
                offsetX += easingSteps[1];
            } else if (diff > easingSteps[2]) {
                offsetX += easingSteps[2];
            } else {
                offsetX += easingSteps[3];
            }
            dirtyX = true;
        } else if (targetOffsetX < offsetX) {
            int diff = offsetX - targetOffsetX;
            if (diff > easingSteps[0]) {
                offsetX -= easingSteps[0];
            } else if (diff > easingSteps[1]) {
                offsetX -= easingSteps[1];
            } else if (diff > easingSteps[2]) {
                offsetX -= easingSteps[2];
            } else {
                offsetX -= easingSteps[3];
            }
            dirtyX = true;
        }
        if (targetOffsetY > offsetY) {
            int yDiff = targetOffsetY - offsetY;
            if (yDiff > easingSteps[0]) {
                offsetY += easingSteps[0];
            } else if (yDiff > easingSteps[1]) {
                offsetY += easingSteps[1];
            } else if (yDiff > easingSteps[2]) {
                offsetY += easingSteps[2];
            } else {
                offsetY += easingSteps[3];
            }
            dirtyY = true;
        } else if (targetOffsetY < offsetY) {
            int yDiff = offsetY - targetOffsetY;
            if (yDiff > easingSteps[0]) {
                offsetY -= easingSteps[0];
            } else if (yDiff > easingSteps[1]) {
                offsetY -= easingSteps[1];
            } else if (yDiff > easingSteps[2]) {
                offsetY -= easingSteps[2];
            } else {
                offsetY -= easingSteps[3];
            }
            dirtyY = true;
        }
        // Example: tileSize 24, offsetX 100, 10 visible columns, margin 3, 20 map columns:
        // firstCol becomes 1 and numCols 13, then 1+13+3 = 17 < 20 adds 3, drawing columns 1 to
        // 16.
        if (dirtyX) {
            dirtyX = false;
            firstCol = offsetX / tileSize;
            numCols = visibleCols;
            if (firstCol - scrollSpeed >= 0) {
                numCols += scrollSpeed;
                firstCol -= scrollSpeed;
            } else {
                numCols += firstCol;
                firstCol = 0;
            }
            if (firstCol + numCols + scrollSpeed < mapCols) {
                numCols += scrollSpeed;
            } else {
                int d = firstCol + numCols + scrollSpeed - mapCols;
                numCols += scrollSpeed - d;
            }
        }
        if (dirtyY) {
            dirtyY = false;
            firstRow = offsetY / tileSize;
            numRows = visibleRows;
            if (firstRow - scrollSpeed >= 0) {
                numRows += scrollSpeed;
                firstRow -= scrollSpeed;
            } else {
                numRows += firstRow;
                firstRow = 0;
            }
            if (firstRow + numRows + scrollSpeed < mapRows) {
                numRows += scrollSpeed;
            } else {
                int d = firstRow + numRows + scrollSpeed - mapRows;
                numRows += scrollSpeed - d;
            }
        }
    }

    public final void updateAnimation() {
        // animateNow is true only on calls where at least animationPeriod ms have passed since it
        // was last raised, and it keeps that value until the next call, so every paint in between
        // sees the same flag.
        animateNow = false;
        if (animates && AppLog.currentTime - lastAnimationTime >= animationPeriod) {
            lastAnimationTime = AppLog.currentTime;
            animateNow = true;
        }
    }

    public final void centerOn(int aX, int aY, boolean aSnap) {
        // aX and aY are taken as the wanted left/top offset and clamped to keep the view inside
        // the map; a map smaller than the view gets a negative target that centres it, e.g. view
        // 240 and map 192 give -24. aSnap makes the next updateScroll jump instead of easing.
        snapPending = aSnap;
        if (viewWidth >= mapPixelWidth) {
            targetOffsetX = -(viewWidth - mapPixelWidth) / 2;
        } else if (aX < 0) {
            targetOffsetX = 0;
        } else if (aX > mapPixelWidth - viewWidth) {
            targetOffsetX = mapPixelWidth - viewWidth;
        } else {
            targetOffsetX = aX;
        }
        if (viewHeight >= mapPixelHeight) {
            targetOffsetY = -(viewHeight - mapPixelHeight) / 2;
        } else if (aY < 0) {
            targetOffsetY = 0;
        } else if (aY > mapPixelHeight - viewHeight) {
            targetOffsetY = mapPixelHeight - viewHeight;
        } else {
            targetOffsetY = aY;
        }
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final void paint(Graphics aGraphics) {
        for (int row = firstRow; row < firstRow + numRows; row++) {
            for (int col = firstCol; col < firstCol + numCols; col++) {
                // Low layer: a negative tile index means no tile; each tile is drawn at its centre
                // in screen coordinates.
                currentTile = MapData.getLowTile(MapData.instance.tileRows[row][col]);
                if (currentTile >= 0) {
                    ImageDrawer.draw(
                            aGraphics,
                            MapData.instance.images[MapData.instance.tileInfo[MapData.instance.layerIds[currentTile]][0]],
                            halfTile + col * tileSize - offsetX,
                            halfTile + row * tileSize - offsetY,
                            3,
                            MapData.instance.tileInfo[MapData.instance.layerIds[currentTile]][1]);
                }
            }
        }
        // Buckets are rebuilt each paint since entities move.
        for (int row = 0; row < rowSprites.length; row++) {
            rowSprites[row].removeAllElements();
        }
        for (int s = 0; s < BF_MIDlet.instance.gameLoop.entities.size(); s++) {
            Entity sprite;
            int y;
            // A PacMan with hasPlane() is not bucketed; only the last one found is kept and drawn
            // after everything else.
            if (((sprite = (Entity) BF_MIDlet.instance.gameLoop.entities.elementAt(s)) instanceof PacMan) && ((PacMan) sprite).hasPlane()) {
                pendingSpecial = (PacMan) sprite;
            } else if ((y = (sprite.baseY - 1) / tileSize) >= 0 && y < rowSprites.length) {
                rowSprites[y].addElement(sprite);
            }
        }
        for (int row = firstRow; row < firstRow + numRows; row++) {
            for (int col = firstCol; col < firstCol + numCols; col++) {
                currentTile = MapData.getMidTile(MapData.instance.tileRows[row][col]);
                if (currentTile >= 0) {
                    // A mid tile is a list of frames, each a run of triples: tile-info index, then
                    // x and y offsets from the tile centre.
                    tileFrames = MapData.instance.layerTiles[currentTile];
                    frameIndex = frameIndices[row][col];
                    for (int i = 0; i < tileFrames[frameIndex].length; i += 3) {
                        ImageDrawer.draw(aGraphics,
                                MapData.instance.images[MapData.instance.tileInfo[tileFrames[frameIndex][i]][0]],
                                tileFrames[frameIndex][i + 1] + halfTile + col * tileSize - offsetX,
                                tileFrames[frameIndex][i + 2] + halfTile + row * tileSize - offsetY,
                                3,
                                MapData.instance.tileInfo[tileFrames[frameIndex][i]][1]);
                    }
                    // Frames advance only on paints where animateNow is set, wrapping to 0 after
                    // the last frame.
                    if (animateNow) {
                        frameIndices[row][col]++;
                        if (frameIndices[row][col] >= tileFrames.length) {
                            frameIndices[row][col] = 0;
                        }
                    }
                }
            }
            // A row's entities are drawn right after its tiles, so they cover tiles of this and
            // earlier rows and are covered by later rows; rows outside the window draw none of
            // their entities.
            Vector rowList = rowSprites[row];
            if (rowList.size() > 0) {
                sortSprites(rowList, 0, rowList.size() - 1);
            }
            for (int i2 = 0; i2 < rowList.size(); i2++) {
                ((Entity) rowList.elementAt(i2)).draw(aGraphics);
            }
        }
        if (pendingSpecial != null) {
            pendingSpecial.draw(aGraphics);
            pendingSpecial = null;
        }
    }

    // quicksort by baseY, then baseX, to get the drawing order
    private void sortSprites(Vector aList, int aFirst, int aLast) {
        int i, j, e;
        while (aFirst < aLast) {
            // The key packs baseY and baseX into one number, ordering by baseY then baseX while
            // baseX stays below mapPixelWidth: with width 480, (x 10, y 36) gives 17290 and (x
            // 400, y 30) gives 14800, so the second comes first.
            e = ((Entity) aList.elementAt((aFirst + aLast) / 2)).baseY * mapPixelWidth + ((Entity) aList.elementAt((aFirst + aLast) / 2)).baseX;
            // Partition around the middle element's key, swapping pairs until i and j cross.
            for (i = aFirst, j = aLast; i <= j; ) {
                while (((Entity) aList.elementAt(i)).baseY * mapPixelWidth + ((Entity) aList.elementAt(i)).baseX - e < 0
                        && i < aLast) {
                    i++;
                }
                while (((Entity) aList.elementAt(j)).baseY * mapPixelWidth + ((Entity) aList.elementAt(j)).baseX - e > 0
                        && j > aFirst) {
                    j--;
                }
                if (i <= j) {
                    Object k = aList.elementAt(i);
                    aList.setElementAt(aList.elementAt(j), i);
                    aList.setElementAt(k, j);
                    i++;
                    j--;
                }
            }
            // The right part is sorted by recursion and the left part by looping again with aLast
            // = j.
            if (i < aLast) {
                sortSprites(aList, i, aLast);
            }
            aLast = j;
        }
    }

    /**
     * Has to run before the other methods: it sets tileSize and easingSteps, loads map aId and
     * allocates the per-row and per-cell arrays they index.
     */
    public final void init(int aId) {
        snapPending = false;
        offsetX = 0;
        targetOffsetX = 0;
        offsetY = 0;
        targetOffsetY = 0;
        viewWidth = 0;
        viewHeight = 0;
        tileSize = defaultTileSize;
        halfTile = tileSize >> 1;
        currentTile = 0;
        mapCols = 0;
        mapRows = 0;
        mapPixelWidth = 0;
        mapPixelHeight = 0;
        tileFrames = null;
        frameIndex = 0;
        frameIndices = null;
        animates = true;
        animationPeriod = 200;
        lastAnimationTime = 0;
        animateNow = false;
        easingSteps = new int[]{
                50,
                5,
                3,
                1
        };
        scrollSpeed = 3;
        visibleCols = 0;
        visibleRows = 0;
        firstCol = 0;
        numCols = 0;
        firstRow = 0;
        numRows = 0;
        // Both axes start dirty so the first updateScroll builds the draw window; until then
        // numRows and numCols are 0 and paint draws no tiles.
        dirtyX = true;
        dirtyY = true;
        viewWidth = Scene.screenWidth;
        viewHeight = Scene.screenHeight;
        MapData.instance.loadMap(aId);
        // Map size comes from the loaded tile rows, with row 0's length taken as the column count.
        mapCols = MapData.instance.tileRows[0].length;
        mapRows = MapData.instance.tileRows.length;
        mapPixelWidth = mapCols * tileSize;
        mapPixelHeight = mapRows * tileSize;
        frameIndices = new int[mapRows][mapCols];
        // Rounds up so a partly visible tile is covered: a 250-pixel view with 24-pixel tiles
        // needs 11 columns.
        visibleCols = viewWidth / tileSize;
        if (viewWidth % tileSize != 0) {
            visibleCols++;
        }
        visibleRows = viewHeight / tileSize;
        if (viewHeight % tileSize != 0) {
            visibleRows++;
        }
        rowSprites = new Vector[mapRows];
        for (int i = 0; i < mapRows; i++) {
            rowSprites[i] = new Vector();
        }
        // New all-zero collision grid sized to the map.
        CollisionMap.collision = new int[mapRows][mapCols];
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                // Each high-layer tile becomes an Npc centred in its tile, e.g. column 2 gives
                // baseX 60 with 24-pixel tiles.
                currentTile = MapData.getHighTile(MapData.instance.tileRows[row][col]);
                if (currentTile >= 0) {
                    Npc npc = new Npc(currentTile);
                    // a coin flip decides whether the tile gets a random drop id
                    if (AppLog.random(2) == 0) {
                        // Bands of k: 0-19 give 6, 20-24 give 1, 25-29 give 3, 30-31 give 0, 32-33
                        // give 4, 34-35 give 5, 36-37 give 2; any other value leaves dropId as the
                        // Npc constructor set it.
                        int k = AppLog.randomRange(0, 38);
                        if ((0 <= k) && (k < 20)) {
                            npc.dropId = 6;
                        } else if ((20 <= k) && (k < 25)) {
                            npc.dropId = 1;
                        } else if ((25 <= k) && (k < 30)) {
                            npc.dropId = 3;
                        } else if ((30 <= k) && (k < 32)) {
                            npc.dropId = 0;
                        } else if ((32 <= k) && (k < 34)) {
                            npc.dropId = 4;
                        } else if ((34 <= k) && (k < 36)) {
                            npc.dropId = 5;
                        } else if ((36 <= k) && (k < 38)) {
                            npc.dropId = 2;
                        }
                    }
                    int y = row * instance.tileSize + instance.tileSize / 2;
                    npc.baseX = col * instance.tileSize + instance.tileSize / 2;
                    npc.baseY = y;
                    BF_MIDlet.instance.gameLoop.entities.addElement(npc);
                }
            }
        }
    }

    public TileMap() {
        instance = this;
    }
}
