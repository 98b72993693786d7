/*
 * Plays the one listed MIDI track from the /sound resources and creates its Player on the first
 * play call. Creation realizes and prefetches the player, sets a loop count of -1 (endless in the
 * Mobile Media API) and applies the stored volume. On failure the player is closed, so the next
 * play tries again. play stores the capped volume and restarts the track. release stops and
 * deallocates every player so later plays rebuild them. The arrays are static, so all instances
 * share the same players.
 */
package com.bf.audio;

import com.a.a.a.AppLog;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private static String[] soundNames = new String[]{
        "bg.mid"
    };
    private static Player[] players = new Player[soundNames.length];
    private static int[] volumes = new int[]{100};
    private static int[] loopCounts = new int[]{-1};

    private synchronized InputStream openStream(int index) {
        String path = "/sound/" + soundNames[index];
        // The resource is looked up through the class of the current thread, using an absolute
        // path such as /sound/bg.mid.
        Class owner = Thread.currentThread().getClass();
        return owner.getResourceAsStream(path);
    }

    private synchronized void createPlayer(int index) {
        AppLog.log("AudioPlay.java createSound()");
        String contentType = "audio/midi";

        switch (index) {
            case 0:
            default:
                contentType = "audio/midi";
        }

        InputStream stream = this.openStream(index);
        try {
            // A missing resource is only logged, which leaves the slot null so play returns
            // quietly.
            if (stream != null) {
                players[index] = Manager.createPlayer(stream, contentType);
                players[index].realize();
                players[index].prefetch();
                players[index].setLoopCount(loopCounts[index]);
                this.applyVolume(index);
            } else {
                AppLog.log("AudioPlay.java createSound() [ Error ] : music " + index + " is NULL");
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.dropPlayer(index, stream);
        } catch (MediaException e) {
            e.printStackTrace();
            this.dropPlayer(index, stream);
        }

    }

    private void applyVolume(int index) {
        VolumeControl control = (VolumeControl) players[index].getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volumes[index]);
        }
    }

    // a player that could not be made ready is closed with its stream, and made again at the next play
    private void dropPlayer(int index, InputStream stream) {
        if (players[index] != null) {
            players[index].close();
            players[index] = null;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    private synchronized void releasePlayers() {
        try {
            for (int index = 0; index < players.length; ++index) {
                if (players[index] != null) {
                    players[index].stop();
                    players[index].deallocate();
                    players[index] = null;
                }
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

    }

    public synchronized void release() {
        this.releasePlayers();
    }

    public synchronized void play(int index, int volume) {
        AppLog.log("AudioPlay.java playSound(" + index + "," + volume + ")");
        // A volume of 0 or less plays nothing and leaves the stored volume unchanged; anything
        // above 100 is capped at 100.
        if (volume <= 0) {
            return;
        }
        if (volume >= 100) {
            volume = 100;
        }

        volumes[index] = volume;

        try {
            if (players[index] == null) {
                this.createPlayer(index);
            }
            // Creation can fail and leave the slot null, in which case nothing plays.
            if (players[index] == null) {
                return;
            }
            this.applyVolume(index);

            // Rewinding to time 0 makes each call restart the track instead of resuming it.
            players[index].setMediaTime(0L);
            players[index].start();
        } catch (MediaException e) {
            AppLog.log("AudioPlay.java playSound() [ Error ] : " + e.getMessage());
        }
    }

    public static int getState(int index) {
        // -1 stands for a slot with no player; otherwise this is the Player state value.
        return players[index] != null ? players[index].getState() : -1;
    }
}
