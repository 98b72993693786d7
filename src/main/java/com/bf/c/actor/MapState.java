package com.bf.c.actor;

public final class MapState {

    public static int[] levelData = null;
    public static int currentLevel = -1;
}
