/*
 * Keeps a small set of game progress values (an activation flag, level, stage, coins and a
 * tutorial flag) in memory and mirrors them into one record of a MIDP record store. The single
 * instance is built on first request. Its constructor opens or creates the store and then either
 * loads record 1 or, on an empty store, writes the defaults as the first record. Each mutator
 * updates a field and then rewrites record 1 at once, so the stored record follows memory after
 * every change. Failures are collected as text and logged instead of being thrown.
 */
package com.bf.config;

import com.a.a.a.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameConfig {
    private String recordStoreName;
    /**
     * Belongs to the class rather than the instance; the constructor opens it only while it is
     * still null.
     */
    private static RecordStore recordStore = null;
    private static GameConfig instance = null;
    private int state;
    private int level;
    private int stage;
    private int coins;
    private int tutorialDone;

    /**
     * Creates the instance lazily on the first call, which also opens the store; every later call
     * returns that same object.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    private GameConfig() {
        this.recordStoreName = "JLPPDZZ3GAMECONFIG";
        // These defaults are written to a new store and are kept whenever loading fails.
        this.state = 0;
        this.level = 0;
        this.stage = 0;
        this.coins = 0;
        this.tutorialDone = 0;
        // Collects exception messages, one per line; the finally block logs it only when it holds
        // non-blank text.
        String s = "";
        try {
            if (this.recordStore == null) {
                // The true flag makes the platform create the store when it does not exist yet.
                this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
            }
            // A store that has records is read. An empty one gets the defaults written, so later
            // setRecord(1, ...) calls have a record to overwrite.
            if (this.recordStore.getNumRecords() > 0) {
                try {
                    // Reads five ints in the order saveRecord writes them; a read that stops early
                    // leaves the remaining fields at their defaults.
                    final byte[] record = this.recordStore.getRecord(1);
                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    this.state = dataInputStream.readInt();
                    this.level = dataInputStream.readInt();
                    this.stage = dataInputStream.readInt();
                    this.coins = dataInputStream.readInt();
                    this.tutorialDone = dataInputStream.readInt();
                    dataInputStream.close();
                    byteArrayInputStream.close();
                }
                catch (RecordStoreNotOpenException ex) {
                    s = s + ex.getMessage() + "\n";
                }
                catch (InvalidRecordIDException ex) {
                    s = s + ex.getMessage() + "\n";
                }
                catch (RecordStoreException ex) {
                    s = s + ex.getMessage() + "\n";
                }
                catch (IOException ex) {
                    s = s + ex.getMessage() + "\n";
                }
            }
            else {
                // The first record added to a new store receives ID 1, the ID that every later
                // read and update uses.
                this.saveRecord(true);
            }
        }
        catch (RecordStoreFullException ex) {
            s = s + ex.getMessage() + "\n";
        }
        catch (RecordStoreNotFoundException ex) {
            s = s + ex.getMessage() + "\n";
        }
        catch (RecordStoreException ex) {
            s = s + ex.getMessage() + "\n";
        }
        finally {
            if (!s.trim().equals("")) {
                AppLog.log("GAMECONFIG.java RMS : " + s);
            }
        }
    }

    // Writes all fields as record 1; a new record is added when the store is still empty.
    private void saveRecord(final boolean create) {
        String s = "";
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.state);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.stage);
            dataOutputStream.writeInt(this.coins);
            dataOutputStream.writeInt(this.tutorialDone);
            // Five ints at four bytes each give a 20-byte record.
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Only the constructor passes true; every other caller overwrites the existing record
            // 1.
            if (create) {
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                this.recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException ex) {
            s = s + ex.getMessage() + "\n";
        }
        catch (RecordStoreNotOpenException ex) {
            s = s + ex.getMessage() + "\n";
        }
        catch (RecordStoreFullException ex) {
            s = s + ex.getMessage() + "\n";
        }
        catch (RecordStoreException ex) {
            s = s + ex.getMessage() + "\n";
        }
        finally {
            // Runs after every save attempt, whether it succeeded or failed, so the log shows the
            // values held in memory at that moment.
            AppLog.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
            AppLog.log(this.state + "");
            AppLog.log(this.level + "");
            AppLog.log(this.stage + "");
            AppLog.log(this.coins + "");
            AppLog.log(this.tutorialDone + "");
            AppLog.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
            if (!s.trim().equals("")) {
                AppLog.log("GAMECONFIG.java save : " + s);
            }
        }
    }

    /**
     * Zeroes every field, rewrites record 1, and then resets the GamePreConfig record as well,
     * creating that instance first if needed. Any exception from either step is logged rather than
     * thrown.
     */
    public final void reset() {
        try {
            this.state = 0;
            this.level = 0;
            this.stage = 0;
            this.coins = 0;
            this.tutorialDone = 0;
            this.saveRecord(false);
            GamePreConfig.getInstance().reset();
        }
        catch (Exception ex) {
            AppLog.log(ex.getMessage());
        }
    }

    public final boolean isActive() {
        // Only a stored state of exactly 1 counts as active; the default is 0.
        return this.state == 1;
    }

    /**
     * Within this class, only reset() sets state back to 0.
     */
    public final void activate() {
        this.state = 1;
        this.saveRecord(false);
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(final int level) {
        this.level = level;
        // Each setter persists at once. For example, after setLevel(4) returns, 4 is already in
        // record 1 unless saveRecord logged a failure.
        this.saveRecord(false);
    }

    public final int getCoins() {
        return this.coins;
    }

    public final void setCoins(final int coins) {
        this.coins = coins;
        this.saveRecord(false);
    }

    public final boolean isTutorialDone() {
        // Any stored value other than 1 reads as false.
        return this.tutorialDone == 1;
    }

    public final void setTutorialDone(final boolean done) {
        // The boolean is stored as 1 or 0 so that it fits the all-int record layout.
        this.tutorialDone = done ? 1 : 0;
        this.saveRecord(false);
    }
}
