/*
 * Checks how the two settings objects persist: GameConfig writes its record as soon as a value is
 * set, GamePreConfig only when save is called, and GameConfig.reset rewrites both records.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class SaveTest {

    @BeforeClass
    public static void host() {
        Phone.start();
    }

    /**
     * Reads record 1 of the named store as five big-endian ints, the layout every expected array
     * follows; the store must already exist, since it is opened with create set to false.
     */
    static int[] record(String name) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(name, false).getRecord(1)));
        int[] values = new int[5];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void progressIsWrittenAtOnceAndItemsOnSave() throws Exception {
        GameConfig config = GameConfig.getInstance();
        config.activate();
        config.setLevel(7);
        config.setCoins(1234);
        assertArrayEquals(new int[]{1, 7, 0, 1234, 0}, record("JLPPDZZ3GAMECONFIG"));

        GamePreConfig items = GamePreConfig.getInstance();
        items.setPrimary(4);
        items.setCharacter(3);
        // Only the fifth slot already holds 3; the primary item stays unwritten until save.
        assertArrayEquals("not yet saved", new int[]{-1, -1, -1, -1, 3}, record("JLPPDZZ3GAMEPRECONFIG"));
        items.save();
        assertArrayEquals(new int[]{4, -1, -1, 3, 3}, record("JLPPDZZ3GAMEPRECONFIG"));

        config.reset();
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, record("JLPPDZZ3GAMECONFIG"));
        assertArrayEquals("reset wipes the items too", new int[]{-1, -1, -1, -1, 3}, record("JLPPDZZ3GAMEPRECONFIG"));
    }
}
