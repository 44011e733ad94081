/*
 * Lazily opens one shared writable SQLite database named TMF_REPORT2 that holds report records.
 * getDatabase creates the helper on first use with the application context, caches the writable
 * database, and returns that same object afterwards. Both static methods are synchronized on the
 * class, so concurrent first calls create only one helper and one database.
 */
package com.tencent.tmf.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReportDbHelper extends SQLiteOpenHelper {

    private static ReportDbHelper instance = null;
    private static SQLiteDatabase database = null;

    private ReportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);
    }

    public synchronized static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = getHelper(context).getWritableDatabase();
        }
        return database;
    }

    private synchronized static ReportDbHelper getHelper(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            instance = new ReportDbHelper(context, "TMF_REPORT2", null, 1);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each row holds a record string plus the trace id and timestamp that ReportRecordDao uses
        // to group and find records. SQLite assigns id.
        sqLiteDatabase.execSQL("create table if not exists ReportRecordTable(id integer primary " +
                "key autoincrement, record text, traceId text, timeStamp text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion == 2) {
            Log.i("TMF_REPORT", "DB upgrade : oldVersion = " + oldVersion + "| newVersion = " +
                    newVersion);
        }
    }

}
