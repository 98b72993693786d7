/*
 * Moves an actor one tile at a time, after checking that the destination box is clear of blocking
 * map tiles and of other actors listed in nearby grid cells. A successful tryMove shifts
 * baseX/baseY at once and starts a three-frame slide that syncPosition plays out. frameTable[0]
 * holds the collision box in map pixels: x, y, width, height and an enabled flag. hurt switches to
 * sequence 1. drawFrame removes the actor once that sequence reaches frame 2, leaving a PathSprite
 * when dropId is set.
 */
package com.bf.actor;

import com.a.a.a.AppLog;
import com.a.a.a.c.MapData;
import com.a.a.a.d.AnimatedEntity;
import com.a.a.a.f.ImageCache;
import com.lib.util.algo.Collision;
import com.bf.c.actor.PacMan;
import com.bf.c.map.TileMap;
import com.bf.midlet.BF_MIDlet;
import com.bf.ui.UiRenderer;

import javax.microedition.lcdui.Graphics;

public final class Npc extends AnimatedEntity {

    private int frameWidth = 22;
    private int frameHeight = 22;
    /**
     * -1 means no drop. Any other value becomes the PathSprite sprite index on removal, and it
     * also enables the marker drawn during the game loop's cooldown.
     */
    public int dropId = -1;
    /**
     * animTick counts draws up to animDelay, then animFrame advances and wraps at animFrames, so
     * the marker changes frame every 5 draws and cycles through 2 frames.
     */
    private int animTick = 0;
    private int animDelay = 5;
    private int animFrame = 0;
    private int animFrames = 2;
    private boolean moving = false;
    /**
     * Pixel lag behind the new base for each of the three slide frames; the last is 0, so the
     * slide ends exactly on the tile.
     */
    private int[] stepOffsets = new int[]{16, 8, 0};
    private int stepIndex;
    private int moveDirection;
    private int targetX;
    private int targetY;
    private int cellX;
    private int cellY;
    private int cellW;
    private int cellH;
    /**
     * Cell radius searched by tryMove; 1 gives a 3 by 3 block of cells around the actor's own
     * cell.
     */
    private int reach = 1;

    public Npc(int animIndex) {
        this.animIndex = animIndex;
        frameDelay = 20;
        sequence = 0;
        playIndex = 0;
        // A single row: box x, y, width, height, and a nonzero flag that makes other Npcs treat
        // this one as solid.
        frameTable = new int[][]{{0, 0, frameWidth, frameHeight, 1}};
        playing = true;
    }

    public void update() {
    }

    /**
     * Converts map position to screen position by subtracting the map scroll offset, so each call
     * is one frame. While moving, the sprite is pushed back against the move direction. For
     * example, after an upward step to baseY 32 it is drawn at 48, 40 and then 32 before the
     * offset. The third call takes stepIndex to 3 and ends the slide.
     */
    public void syncPosition() {
        if (moving) {
            switch (moveDirection) {
                case 0:
                    x = baseX - TileMap.instance.getOffsetX();
                    y = baseY - TileMap.instance.getOffsetY() + stepOffsets[stepIndex];
                    break;
                case 1:
                    x = baseX - TileMap.instance.getOffsetX();
                    y = baseY - TileMap.instance.getOffsetY() - stepOffsets[stepIndex];
                    break;
                case 2:
                    x = baseX - TileMap.instance.getOffsetX() + stepOffsets[stepIndex];
                    y = baseY - TileMap.instance.getOffsetY();
                    break;
                case 3:
                    x = baseX - TileMap.instance.getOffsetX() - stepOffsets[stepIndex];
                    y = baseY - TileMap.instance.getOffsetY();
            }

            ++stepIndex;
            if (stepIndex >= stepOffsets.length) {
                moving = false;
            }
        } else {
            x = baseX - TileMap.instance.getOffsetX();
            y = baseY - TileMap.instance.getOffsetY();
        }
    }

    public void init() {
        // Centres the box on the base point; with width 22, baseX 40 gives a left edge of 29.
        // tryMove starts from this box rather than from baseX/baseY, so the box only follows the
        // actor when this runs.
        frameTable[0][0] = baseX - (frameTable[0][2] / 2);
        frameTable[0][1] = baseY - (frameTable[0][3] / 2);
    }

    public void drawFrame(Graphics graphics) {
        // Only on-screen actors are drawn; off-screen positions are just logged.
        if (!UiRenderer.instance.isOutsideX(x) && !UiRenderer.instance.isOutsideY(y)) {
            super.drawFrame(graphics);
            // Reaching frame 2 of sequence 1 removes the actor from the game loop's entities. If
            // it carries a drop, a PathSprite is added at its base point.
            if (sequence == 1 && changed && frameIndex == 2) {
                BF_MIDlet.instance.gameLoop.entities.removeElement(this);
                if (dropId != -1) {
                    BF_MIDlet.instance.gameLoop.entities.addElement(new PathSprite(baseX, baseY, dropId));
                }
            }
            // While the game loop's cooldown is positive, an actor with a drop shows a two-frame
            // marker from image 18, drawn 10 pixels above the sprite.
            if (BF_MIDlet.instance.gameLoop.cooldown > 0 && dropId != -1) {
                ++animTick;
                if (animTick >= animDelay) {
                    animTick = 0;
                    ++animFrame;
                    if (animFrame >= animFrames) {
                        animFrame = 0;
                    }
                }
                AppLog.spriteDrawer.drawFrame(graphics, ImageCache.images[18], x, y - 10, animFrame, 2, 3);

            }
        } else {
            AppLog.log(x + " " + y);
        }
    }

    public void hurt() {
        AppLog.log("NpcObj hurt");
        // The hurt sequence starts from frame 0 only on the first hit, so further hits do not
        // rewind it.
        if (sequence != 1) {
            sequence = 1;
            frameIndex = 0;
        }
        loopsLeft = 1;

    }

    public boolean tryMove(int direction) {
        // The target box is the current box shifted one tile: direction 0 up, 1 down, 2 left, 3
        // right.
        targetX = frameTable[0][0];
        targetY = frameTable[0][1];

        switch (direction) {
            case 0:
                targetY -= TileMap.instance.tileSize;
                break;
            case 1:
                targetY += TileMap.instance.tileSize;
                break;
            case 2:
                targetX -= TileMap.instance.tileSize;
                break;
            case 3:
                targetX += TileMap.instance.tileSize;
        }

        // Only the cells around the current position are checked for obstacles.
        cellW = (reach << 1) + 1;
        cellH = (reach << 1) + 1;
        cellX = baseX / TileMap.instance.tileSize - reach;
        cellY = baseY / TileMap.instance.tileSize - reach;
        // The block is clipped to the map. With cellX -1 the width drops from 3 to 2 and starts at
        // column 0. With mapCols 10 and cellX 8, 8 + 3 >= 10 trims the width to 2, covering
        // columns 8 and 9.
        if (cellX < 0) {
            cellW += cellX;
            cellX = 0;
        }

        if (cellY < 0) {
            cellH += cellY;
            cellY = 0;
        }

        if (cellX + cellW >= TileMap.instance.mapCols) {
            cellW -= cellX + cellW - TileMap.instance.mapCols;
        }

        if (cellY + cellH >= TileMap.instance.mapRows) {
            cellH -= cellY + cellH - TileMap.instance.mapRows;
        }

        boolean free;
        search:
        {
            // A target box outside the map's pixel area is refused without looking at any cell;
            // the first hit inside breaks out of the whole search.
            if (Collision.contains(0, 0, TileMap.instance.mapPixelWidth, TileMap.instance.mapPixelHeight, targetX, targetY, frameTable[0][2], frameTable[0][3])) {
                for (int row = cellY; row < cellY + cellH; ++row) {
                    for (int col = cellX; col < cellX + cellW; ++col) {
                        int[] tile = MapData.instance.collisionBoxes[0][row][col];
                        // A map tile blocks only when its fifth value is nonzero.
                        if (tile[4] != 0 && Collision.overlaps(targetX, targetY, frameTable[0][2], frameTable[0][3], tile[0], tile[1], tile[2], tile[3])) {
                            free = false;
                            break search;
                        }
                        // Actors come from the game loop's per-cell lists. Other Npcs block
                        // through their frameTable[0][4] flag. PacMan is tested on
                        // frameTable[1][4] with its frameTable[0] box. Soldier blocks through
                        // hitBox[4], and any PathSprite blocks whenever its bounds overlap.
                        for (int index = 0; index < BF_MIDlet.instance.gameLoop.cells[row][col].size(); ++index) {
                            Object other = BF_MIDlet.instance.gameLoop.cells[row][col].elementAt(index);
                            if (other instanceof Npc && this != other) {
                                Npc npc = (Npc) other;
                                if (npc.frameTable[0][4] != 0 && Collision.overlaps(targetX, targetY, frameTable[0][2], frameTable[0][3], npc.frameTable[0][0], npc.frameTable[0][1], npc.frameTable[0][2], npc.frameTable[0][3])) {
                                    free = false;
                                    break search;
                                }
                            } else if (other instanceof PacMan) {
                                PacMan pacMan = (PacMan) other;
                                if (pacMan.frameTable[1][4] != 0 && Collision.overlaps(targetX, targetY, frameTable[0][2], frameTable[0][3], pacMan.frameTable[0][0], pacMan.frameTable[0][1], pacMan.frameTable[0][2], pacMan.frameTable[0][3])) {
                                    free = false;
                                    break search;
                                }
                            } else if (other instanceof Soldier) {
                                Soldier soldier = (Soldier) other;
                                if (soldier.hitBox[4] != 0 && Collision.overlaps(targetX, targetY, frameTable[0][2], frameTable[0][3], soldier.hitBox[0], soldier.hitBox[1], soldier.hitBox[2], soldier.hitBox[3])) {
                                    free = false;
                                    break search;
                                }
                            } else if (other instanceof PathSprite) {
                                PathSprite pathSprite = (PathSprite) other;
                                if (Collision.overlaps(targetX, targetY, frameTable[0][2], frameTable[0][3], pathSprite.bounds[0], pathSprite.bounds[1], pathSprite.bounds[2], pathSprite.bounds[3])) {
                                    free = false;
                                    break search;
                                }
                            }
                        }
                    }
                }
                // Reached only when no cell produced a hit.
                free = true;
            } else {
                free = false;
            }
        }

        if (free) {
            // A free target during a slide returns true without moving. Otherwise the base jumps a
            // whole tile now, and syncPosition plays the slide from stepIndex 0.
            if (!moving) {
                moveDirection = direction;
                moving = true;
                stepIndex = 0;
                switch (direction) {
                    case 0:
                        baseY -= TileMap.instance.tileSize;
                        break;
                    case 1:
                        baseY += TileMap.instance.tileSize;
                        break;
                    case 2:
                        baseX -= TileMap.instance.tileSize;
                        break;
                    case 3:
                        baseX += TileMap.instance.tileSize;
                }
            }
            return true;
        }
        return false;
    }
}
