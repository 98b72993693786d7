/*
 * Writes a saved game straight into the two record stores after start-up, clears the cached config
 * objects, and checks that choosing continue restores the level, coins, character and item slots
 * and then opens the shop once the banner has passed.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.c.actor.MapState;
import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.game.GameScreen;
import com.bf.resource.GameState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;

public class ContinueTest {

    static void store(String name, int[] values) throws Exception {
        // The values are written as 4-byte big-endian ints, in the order given.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // Record IDs start at 1, so an empty store gets its first record added, and otherwise
        // record 1 is overwritten.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        } else {
            rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        }
    }

    // What a previous run of the program left in the record stores, read as the program starts again.
    static void restartWith(int[] config, int[] preConfig) throws Exception {
        store("JLPPDZZ3GAMECONFIG", config);
        store("JLPPDZZ3GAMEPRECONFIG", preConfig);
        // The two instance fields are set back to null, so that the stored values, not the ones
        // already in memory, are the ones the menu uses next.
        java.lang.reflect.Field f = GameConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = GamePreConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void savedLevelCoinsItemsAndCharacterAreLoaded() throws Exception {
        Phone.start();
        // active, level 2, stage, 500 coins, tutorial not done; items 3, -1, 6 and character 2
        restartWith(new int[]{1, 2, 0, 500, 0}, new int[]{3, -1, 6, 2, 3});
        // Because the stored config is active, DOWN from new game stops on continue (1) instead of
        // skipping it.
        press(DOWN);
        assertEquals(1, GameState.selection);
        press(FIRE);
        waitForScene(GameScreen.class);
        assertEquals(2, game().level);
        assertEquals(500, game().money);
        assertEquals(2, MapState.playerCharacter);
        assertEquals(3, GamePreConfig.getInstance().getPrimary());
        assertEquals(6, GamePreConfig.getInstance().getTertiary());
        waitFor("the shop after the banner", () -> GameState.screen == 5, 5000);
    }
}
