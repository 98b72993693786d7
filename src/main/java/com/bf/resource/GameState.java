package com.bf.resource;

// The screen the game is on: menu (state, pendingState, selection) and game (screen, subState, option, selected, pendingAction, resetFlag).
public final class GameState {
    public static int state;
    public static int pendingState;
    public static int selection;

    public static int screen;
    public static int subState;
    public static int option;
    public static int selected;
    public static int pendingAction;
    public static int resetFlag;
}
