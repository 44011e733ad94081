// Stand-in for the MMKV key-value store (com.tencent.mmkv), written from its callers in this repo.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A key-value store of one ID, kept where the library keeps it: in the file ID of its root folder (files/mmkv). */
public class MMKV {
    private static File root;
    private final String id;
    private final Properties values = new Properties();

    private MMKV(String id) {
        this.id = id;
        try (InputStream in = new FileInputStream(new File(root, id))) {
            values.load(in);
        } catch (IOException e) {
            // a new store
        }
    }

    public static String initialize(Context ctx) {
        root = new File(ctx.getFilesDir(), "mmkv");
        return root.getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (root == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(mmapID);
    }

    /** Writes the store to its file, in the root of the last initialize. */
    private synchronized void save() {
        root.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(root, id))) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, String.valueOf(value));
        }
        // Rewrites the whole file on every write; MMKV appends to a memory-mapped file instead.
        save();
    }

    /**
     * MMKV returns itself as an Editor here; this stub returns nothing.
     */
    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public int getInt(String key, int defValue) {
        String value = values.getProperty(key);
        return value == null ? defValue : Integer.parseInt(value);
    }

    public String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = values.getProperty(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public synchronized void remove(String key) {
        values.remove(key);
        save();
    }

    public synchronized void clear() {
        values.clear();
        save();
    }

    public String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }
}
