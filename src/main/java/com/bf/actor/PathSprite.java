/*
 * Draws an item sprite that either rests at a fixed map point or, through the two-argument
 * constructor, travels along nine waypoints before settling. The path is walked in reverse, one
 * point per draw call. The sprite therefore appears at the given point and ends at a random free
 * cell, which is also its resting base. bounds is its box in map pixels, centred by init and read
 * by Npc.tryMove as an obstacle. The Marker that renders it is built on the first draw from
 * Palette.itemEffectIds.
 */
package com.bf.actor;

import com.a.a.a.AppLog;
import com.a.a.a.e.Entity;
import com.bf.c.actor.CollisionMap;
import com.bf.c.effects.Marker;
import com.bf.c.map.TileMap;
import com.bf.ui.Palette;

import javax.microedition.lcdui.Graphics;

public final class PathSprite extends Entity {

    public int spriteIndex = -1;
    private Marker sprite;
    private int width = 24;
    private int height = 24;
    public int[] bounds;
    /**
     * -1 means no path is pending; otherwise this is the waypoint index drawn next.
     */
    private int pathStep = -1;
    private int[][] waypoints = new int[9][2];

    public PathSprite(int baseX, int baseY, int spriteIndex) {
        this.baseX = baseX;
        this.baseY = baseY;
        this.spriteIndex = spriteIndex;
        bounds = new int[]{0, 0, width, height};
    }

    // Flies from the given point towards a random free cell along evenly spaced waypoints.
    public PathSprite(int targetX, int targetY) {
        // Starts at the last waypoint, so the first draw shows the target point.
        this.pathStep = waypoints.length - 1;
        int[] start = this.randomFreeCell();
        int[] step = new int[2];
        // Integer division spreads the distance over 8 equal steps, and the last leg absorbs the
        // rounding. For example, start 8 and target 100 give step 11 and waypoints 8, 19, ... 85,
        // then exactly 100.
        step[0] = (targetX - start[0]) / (waypoints.length - 1);
        step[1] = (targetY - start[1]) / (waypoints.length - 1);
        waypoints[0][0] = start[0];
        waypoints[0][1] = start[1];
        waypoints[waypoints.length - 1][0] = targetX;
        waypoints[waypoints.length - 1][1] = targetY;

        for (int index = 1; index < waypoints.length - 1; ++index) {
            waypoints[index][0] = waypoints[0][0] + index * step[0];
            waypoints[index][1] = waypoints[0][1] + index * step[1];
        }

        // Values 0 to 3 keep their own index; any other value selects 6.
        switch (AppLog.random(10)) {
            case 0:
                spriteIndex = 0;
                break;
            case 1:
                spriteIndex = 1;
                break;
            case 2:
                spriteIndex = 2;
                break;
            case 3:
                spriteIndex = 3;
                break;
            default:
                spriteIndex = 6;
        }

        baseX = start[0];
        baseY = start[1];
        bounds = new int[]{0, 0, width, height};
    }

    private int[] randomFreeCell() {
        int col;
        int row;
        do {
            // Retries until a cell whose collision value is not 1, so at least one such cell must
            // exist. The result is that cell's centre in map pixels.
            col = AppLog.random(TileMap.instance.mapCols);
            row = AppLog.random(TileMap.instance.mapRows);
        } while (CollisionMap.collision[row][col] == 1);

        return new int[]{col * TileMap.instance.tileSize + TileMap.instance.tileSize / 2, row * TileMap.instance.tileSize + TileMap.instance.tileSize / 2};
    }

    public void update() {
    }

    public void init() {
        bounds[0] = baseX - bounds[2] / 2;
        bounds[1] = baseY - bounds[3] / 2;
    }

    public void draw(Graphics graphics) {
        // Each draw uses one waypoint, from index 8 down to 0, and after that the sprite stays at
        // its base.
        if (pathStep >= 0) {
            x = waypoints[pathStep][0] - TileMap.instance.getOffsetX();
            y = waypoints[pathStep][1] - TileMap.instance.getOffsetY();
            --pathStep;
        } else {
            x = baseX - TileMap.instance.getOffsetX();
            y = baseY - TileMap.instance.getOffsetY();
        }

        if (sprite == null) {
            sprite = new Marker(Palette.itemEffectIds[spriteIndex]);
            sprite.setAnimation(0, true);
            sprite.visible = true;
            sprite.frameDelay = 100;
        }

        sprite.setPosition(x, y);
        sprite.draw(graphics);
    }
}
