/*
 * Stores upload tasks in one SQLite table through ProviderDbOperations and mirrors them in a list
 * in memory that is loaded from the table on first use, in row-id order. Each method that touches
 * the list does so while holding the queue's lock. Every add or remove is written to the table
 * first and applied to the list only after the write succeeds. Each task keeps its payload as raw
 * bytes and decodes it on demand into a ProfileRequest or a TagRequest, depending on its type.
 */
package com.tencent.tmf.profile.state;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tencent.tmf.profile.db.DbOperations;
import com.tencent.tmf.profile.db.ProviderDbOperations;

import java.util.ArrayList;

import protocol.profile.ProfileRequest;

/**
 * The upload queue of encoded profile (type 0) and tag (type 1) requests, oldest first, kept on disk so that no
 * change is lost across restarts.
 */
public class ProfileTaskQueue {
    private static final String TABLE = "pf_profile_task_queue_table";
    private static final ProfileTaskQueue sInstance = new ProfileTaskQueue();
    /**
     * Column a is the autoincrement task id, b the profile id, c the type, d the try count and e
     * the encoded payload; tasks() reads the cursor by this column order. A downgrade drops the
     * table with all queued tasks, while an upgrade leaves it as it is.
     */
    private final DbOperations database = new ProviderDbOperations(new SqliteTableHelper(TABLE, 1, new SqliteTableHelper.UpgradeCallback() {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (a INTEGER PRIMARY KEY AUTOINCREMENT,b INTEGER,c INTEGER,d INTEGER,e BLOB)");
        }

        @Override
        public void onRecreate(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }));
    /**
     * Null until the first tasks() call fills it from the table.
     */
    private ArrayList<ProfileTask> tasks;

    public static class ProfileTask {
        public long taskId;
        public int profileId;
        public int type;
        public int tryCount;
        public byte[] data;
        private ProfileRequest profileRequest;
        private TagRequest tagRequest;

        public ProfileRequest getProfileRequest() {
            // The payload is decoded once and cached, and tryCount is copied into the request on
            // every call, so the request follows the task's field; a type-1 task gets null.
            if (type == 0 && profileRequest == null) {
                profileRequest = ProfileCodec.decodeTaskStruct(data);
            }
            if (profileRequest != null) {
                profileRequest.tryCount = tryCount;
            }
            return profileRequest;
        }

        public TagRequest getTagRequest() {
            // A type-0 task gets null here; if decoding yields null, the field stays null and the
            // next call decodes again.
            if (type == 1 && tagRequest == null) {
                tagRequest = (TagRequest) ProfileCodec.decodeStruct(data, new TagRequest());
            }
            return tagRequest;
        }
    }

    public static ProfileTaskQueue getInstance() {
        return sInstance;
    }

    /**
     * Not synchronized itself; every caller holds the queue's lock. Sorting by column a gives
     * insertion order. A null cursor leaves an empty list, which is then kept and not reloaded.
     */
    private ArrayList<ProfileTask> tasks() {
        if (tasks == null) {
            tasks = new ArrayList<>();
            Cursor cursor = database.query(TABLE, null, null, null, "a");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ProfileTask task = new ProfileTask();
                        task.taskId = cursor.getLong(0);
                        task.profileId = cursor.getInt(1);
                        task.type = cursor.getInt(2);
                        task.tryCount = cursor.getInt(3);
                        task.data = cursor.getBlob(4);
                        tasks.add(task);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return tasks;
    }

    public long enqueue(byte[] data, int profileId) {
        // Queues a profile task, that is, type 0.
        return enqueue(data, 0, profileId);
    }

    /**
     * Returns the task id, or a negative value when it could not be stored.
     */
    public synchronized long enqueue(byte[] data, int type, int profileId) {
        ContentValues values = new ContentValues();
        values.put("b", profileId);
        values.put("c", type);
        values.put("d", 0);
        values.put("e", data);
        // A negative id means the insert failed; the list is then left alone and the id is passed
        // back. A new task's tryCount starts at 0, as in column d.
        long id = database.insert(TABLE, values);
        if (id >= 0) {
            ProfileTask task = new ProfileTask();
            task.taskId = id;
            task.profileId = profileId;
            task.type = type;
            task.data = data;
            tasks().add(task);
        }
        return id;
    }

    public synchronized ProfileTask findByProfileId(int profileId) {
        // When a profile has several queued tasks, this returns the oldest one.
        for (ProfileTask task : tasks()) {
            if (task.profileId == profileId) {
                return task;
            }
        }
        return null;
    }

    public synchronized ProfileTask findTask(long taskId) {
        for (ProfileTask task : tasks()) {
            if (task.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns the removed task, or null when it is not queued or could not be deleted from disk.
     */
    public synchronized ProfileTask removeTask(long taskId) {
        ProfileTask task = findTask(taskId);
        // Only a negative delete result keeps the task in the list; a result of zero still removes
        // it from the list.
        if (task == null || database.delete(TABLE, "a=?", new String[]{String.valueOf(taskId)}) < 0) {
            return null;
        }
        tasks().remove(task);
        return task;
    }

    public synchronized void updateTryCount(long taskId, int tryCount) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Goes through applyBatch with an update Uri whose query is the table name, and changes
        // only column d of the row; the ProfileTask in memory keeps its old tryCount until the
        // list is loaded again.
        operations.add(ContentProviderOperation.newUpdate(Uri.parse("content://com.tencent.tmf.profile/update?" + TABLE))
                .withValue("d", tryCount).withSelection("a=?", new String[]{String.valueOf(taskId)}).build());
        database.applyBatch(operations);
    }
}
