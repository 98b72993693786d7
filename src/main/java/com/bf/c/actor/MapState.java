/*
 * Two static fields: an int array that starts null, and an int that starts at -1.
 */
package com.bf.c.actor;

public final class MapState {

    public static int[] bubblesLeft = null;
    public static int playerCharacter = -1;
}
