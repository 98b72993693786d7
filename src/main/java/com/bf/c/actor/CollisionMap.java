/*
 * Static collision grid indexed by row then column; PathSprite treats cells equal to 1 as
 * occupied.
 */
package com.bf.c.actor;

public final class CollisionMap {

    public static int[][] collision = null;
}
