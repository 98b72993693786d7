package com.bf.audio;

// Holds the game's one sound player.
public final class Audio {
    private static Audio instance = new Audio();
    private SoundPlayer player = new SoundPlayer();

    public static Audio getInstance() {
        return instance;
    }

    public SoundPlayer getPlayer() {
        return player;
    }
}
