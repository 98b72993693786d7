/*
 * Exposes a tile array through a static instance created at class load.
 */
package com.bf.actor;

public final class Grid {

    public int[][] tiles;

    private Grid() {
        instance = this;
    }
    public static Grid instance = new Grid();
}
