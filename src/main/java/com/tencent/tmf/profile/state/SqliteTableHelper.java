/*
 * Serves ContentProvider calls on a single SQLite table. Each operation reads the table name from
 * the Uri query and opens the database lazily through a SQLiteOpenHelper built on first use. Each
 * one is bracketed by begin and end, so IdleCloseProvider can see which operations are running.
 * closeDb releases the helper only when canClose allows it, and the next operation opens it again.
 * Creating, upgrading and downgrading the schema are left to the UpgradeCallback.
 */
package com.tencent.tmf.profile.state;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tencent.tmf.profile.cache.AppContext;
import com.tencent.tmf.profile.db.IdleCloseProvider;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An in-process provider over one table, kept in the database file named after the table. It is called directly,
 * never attached, so it takes its context from AppContext. The table is the Uri's query; the path names the
 * operation (query_*, insert, update, delete, and execSQL, whose query is the SQL). An insert returns a Uri whose
 * query is the new row id.
 */
public class SqliteTableHelper extends IdleCloseProvider {
    private final String table;
    private final int version;
    private final UpgradeCallback callback;
    /**
     * Gives each operation its own number for markOptStart and markOptEnd; counting starts at 0,
     * so the first operation gets 1.
     */
    private final AtomicInteger opCounter = new AtomicInteger();
    private SQLiteOpenHelper helper;

    public interface UpgradeCallback {
        void onCreate(SQLiteDatabase db);

        /** On a downgrade. */
        void onRecreate(SQLiteDatabase db, int oldVersion, int newVersion);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public SqliteTableHelper(String table, int version, UpgradeCallback callback) {
        this.table = table;
        this.version = version;
        this.callback = callback;
    }

    private synchronized SQLiteDatabase open() {
        if (helper == null) {
            // The database file is table + ".db". A stored version lower than the one given runs
            // onUpgrade, and a higher one runs onDowngrade, which hands over to the callback's
            // onRecreate.
            helper = new SQLiteOpenHelper(AppContext.getContext(), table + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    callback.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onUpgrade(db, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onRecreate(db, oldVersion, newVersion);
                }
            };
        }
        // Opened writable even for queries, so one connection serves every operation until
        // closeDb.
        return helper.getWritableDatabase();
    }

    /**
     * Each caller pairs this with end in a finally block, so the mark is cleared even when the
     * database call throws.
     */
    private synchronized int begin() {
        int op = opCounter.incrementAndGet();
        markOptStart(op);
        return op;
    }

    private synchronized void end(int op) {
        markOptEnd(op);
    }

    @Override
    public synchronized void closeDb() {
        // While canClose refuses, the helper stays open; clearing it makes the next open build a
        // new helper.
        if (helper != null && canClose()) {
            helper.close();
            helper = null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int op = begin();
        try {
            // The Uri path is not read here, grouping and having are null, and the cursor goes
            // back to the caller open; end is marked as soon as it is returned, before the caller
            // reads it.
            return open().query(uri.getQuery(), projection, selection, selectionArgs, null, null, sortOrder);
        } finally {
            end(op);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int op = begin();
        try {
            long id = open().insert(uri.getQuery(), null, values);
            return id < 0 ? null : Uri.parse("content://" + uri.getAuthority() + "/insert?" + id);
        } finally {
            end(op);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int op = begin();
        try {
            return open().update(uri.getQuery(), values, selection, selectionArgs);
        } finally {
            end(op);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int op = begin();
        try {
            // On the execSQL path, delete runs the Uri's query as raw SQL and returns 0 instead of
            // a row count.
            if ("/execSQL".equals(uri.getPath())) {
                open().execSQL(uri.getQuery());
                return 0;
            }
            return open().delete(uri.getQuery(), selection, selectionArgs);
        } finally {
            end(op);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Runs the operations in one transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        int op = begin();
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            // super.applyBatch applies each operation through this provider's own insert, update
            // or delete on the same open database, so they all share this transaction; if one
            // throws, setTransactionSuccessful is skipped and endTransaction rolls back all of
            // them.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            end(op);
        }
    }
}
