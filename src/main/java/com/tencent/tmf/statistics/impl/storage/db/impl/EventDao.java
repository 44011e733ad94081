/*
 * Persists events waiting to be sent in one SQLite table, reached through a single lazily created
 * helper. insert turns an event into JSON, encrypts it with AesCipher and stores the Base64 text
 * beside the event type and vid. Callers then fetch ids (all, or only rows carrying a vid), load
 * those rows as EventBean, and delete them by id once handled. Id lists become "id IN (?,?,...)"
 * clauses with one bound argument per id.
 */
package com.tencent.tmf.statistics.impl.storage.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.impl.event.Et;
import com.tencent.tmf.statistics.impl.storage.db.impl.bean.EventBean;
import com.tencent.tmf.statistics.impl.util.AesCipher;
import com.tencent.tmf.statistics.impl.xlog.util.json.JsonCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unsent events in SQLite: row id, event type, vid and content (Base64 of the AES of the JSON).
 */
public final class EventDao {

    private static final String TABLE = "events";
    /**
     * Created on the first db() call and then shared by every query, insert and delete.
     */
    private static SQLiteOpenHelper sHelper;

    private EventDao() {
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; TMFStatConfig must
     * already hold a context by then.
     */
    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(TMFStatConfig.getContext(), "tmf_stat.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // AUTOINCREMENT ids only grow, so ordering by id follows insertion order.
                    db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, et INTEGER, vid TEXT, content TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when the event could not be stored.
     */
    public static long insert(Et et) {
        // Encryption failure gives null from AesCipher, which is reported as -1 without touching
        // the database.
        byte[] data = AesCipher.encryptWithDefaultKey(JsonCodec.toJson(et).getBytes(StandardCharsets.UTF_8));
        if (data == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("et", et.et);
        values.put("vid", et.vid);
        values.put("content", Base64.encodeToString(data, Base64.NO_WRAP));
        // SQLiteDatabase.insert also returns -1 when the row cannot be written.
        return db().insert(TABLE, null, values);
    }

    public static List<Long> queryAllIds() {
        return queryIds(null);
    }

    public static List<Long> queryIdsWithVid() {
        // Rows whose vid is null or an empty string are both left out.
        return queryIds("vid IS NOT NULL AND vid != ''");
    }

    private static List<Long> queryIds(String selection) {
        List<Long> ids = new ArrayList<>();
        // Ids come back in ascending order, and try-with-resources closes the cursor even when
        // reading fails.
        try (Cursor cursor = db().query(TABLE, new String[]{"id"}, selection, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public static List<EventBean> queryByIds(List<Long> ids) {
        List<EventBean> beans = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return beans;
        }
        // Ids with no matching row are simply absent, and results follow id order rather than the
        // order of the given list.
        try (Cursor cursor = db().query(TABLE, new String[]{"id", "et", "content"}, inIds(ids), args(ids), null, null, "id")) {
            while (cursor.moveToNext()) {
                beans.add(new EventBean(cursor.getLong(0), cursor.getInt(1), cursor.getString(2)));
            }
        }
        return beans;
    }

    public static void deleteByIds(List<Long> ids) {
        // Skipping a null or empty list avoids building "id IN ()", which SQLite rejects.
        if (ids != null && !ids.isEmpty()) {
            db().delete(TABLE, inIds(ids), args(ids));
        }
    }

    public static void deleteEvents(List<EventBean> beans) {
        List<Long> ids = new ArrayList<>();
        // beans must not be null, since it is iterated directly.
        for (EventBean bean : beans) {
            ids.add(bean.getId());
        }
        deleteByIds(ids);
    }

    private static String inIds(List<Long> ids) {
        // For three ids this yields "id IN (?,?,?)".
        return "id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    }

    private static String[] args(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            // Each argument sits at the same position as its placeholder in inIds.
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }
}
