/*
 * Holds pre-game choices (three slot values, a character value and a lives count) and mirrors them
 * into record 1 of its own MIDP record store. The single instance is created on first request.
 * Construction opens or creates the store, then loads record 1 if it exists or writes the defaults
 * as the first record. Setters here change memory only, so callers set their choices and then call
 * save() once to rewrite the record. reset() restores the defaults and persists them, and
 * GameConfig.reset() also calls it.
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

public final class GamePreConfig {
    private String recordStoreName;
    /**
     * Belongs to the class rather than the instance and is opened only while still null.
     */
    private static RecordStore recordStore = null;
    private static GamePreConfig instance = null;
    private int primary;
    private int secondary;
    private int tertiary;
    private int character;
    private int lives;

    /**
     * Lazily creates the single instance; opening and loading the store happen during that first
     * call.
     */
    public static GamePreConfig getInstance() {
        if (instance == null) {
            instance = new GamePreConfig();
        }
        return instance;
    }

    private GamePreConfig() {
        this.recordStoreName = "JLPPDZZ3GAMEPRECONFIG";
        // The four choice fields default to -1 and lives to 3; these values stay in place whenever
        // loading fails.
        this.primary = -1;
        this.secondary = -1;
        this.tertiary = -1;
        this.character = -1;
        this.lives = 3;
        // Gathers exception messages line by line; they are logged only when non-blank.
        String s = "";
        try {
            if (this.recordStore == null) {
                // Passing true creates the store on first use.
                this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
            }
            // An empty store gets the defaults written as its first record, which receives ID 1,
            // so that save() always has record 1 to overwrite.
            if (this.recordStore.getNumRecords() > 0) {
                try {
                    // Fields are read in the order saveRecord writes them; an early failure leaves
                    // the rest at their defaults.
                    final byte[] record = this.recordStore.getRecord(1);
                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    this.primary = dataInputStream.readInt();
                    this.secondary = dataInputStream.readInt();
                    this.tertiary = dataInputStream.readInt();
                    this.character = dataInputStream.readInt();
                    this.lives = dataInputStream.readInt();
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
                AppLog.log("GAMEPRECONFIG.java RMS : " + s);
            }
        }
    }

    // Writes all fields as record 1; a new record is added when the store is still empty.
    private void saveRecord(final boolean create) {
        String s = "";
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.primary);
            dataOutputStream.writeInt(this.secondary);
            dataOutputStream.writeInt(this.tertiary);
            dataOutputStream.writeInt(this.character);
            dataOutputStream.writeInt(this.lives);
            // Five four-byte ints give a 20-byte record.
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The constructor is the only caller that passes true.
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
            // Runs after every attempt, successful or not, and lists the first four fields as they
            // are in memory.
            AppLog.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
            AppLog.log(this.primary + "");
            AppLog.log(this.secondary + "");
            AppLog.log(this.tertiary + "");
            AppLog.log(this.character + "");
            AppLog.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
            if (!s.trim().equals("")) {
                AppLog.log("GAMEPRECONFIG.java save : " + s);
            }
        }
    }

    /**
     * Restores the defaults (-1 for each choice, 3 lives) and rewrites record 1 immediately;
     * exceptions are logged, not thrown.
     */
    public final void reset() {
        try {
            this.primary = -1;
            this.secondary = -1;
            this.tertiary = -1;
            this.character = -1;
            this.lives = 3;
            this.saveRecord(false);
        }
        catch (Exception ex) {
            AppLog.log(ex.getMessage());
        }
    }

    public final int getPrimary() {
        return this.primary;
    }

    /**
     * Changes memory only; the value reaches the record store on the next save().
     */
    public final void setPrimary(final int primary) {
        this.primary = primary;
    }

    public final int getSecondary() {
        return this.secondary;
    }

    public final void setSecondary(final int secondary) {
        this.secondary = secondary;
    }

    public final int getTertiary() {
        return this.tertiary;
    }

    public final void setTertiary(final int tertiary) {
        this.tertiary = tertiary;
    }

    public final int getCharacter() {
        return this.character;
    }

    public final void setCharacter(final int character) {
        this.character = character;
    }

    /**
     * No setter exists for lives, so it changes only through loading and reset().
     */
    public final int getLives() {
        return this.lives;
    }

    /**
     * The single persisting step for the setters above: it rewrites record 1 with all five current
     * values.
     */
    public final void save() {
        this.saveRecord(false);
    }
}
