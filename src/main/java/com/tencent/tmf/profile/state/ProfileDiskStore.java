/*
 * Stores two kinds of profile records in one SQLite table, reached through a ProviderDbOperations
 * wrapper and told apart by column l. Indexed records are written with l = 1 and keyed by the
 * integer column b. String-keyed records are keyed by the text column k and take l from their
 * mode. Each kind has a converter that builds ContentValues for writing and cursor readers for
 * reading, and the type code in c picks which one of d, e, f, g, h or i holds the value. Batch
 * writers queue deletes for every key before any insert and send them together through applyBatch,
 * and the one shared instance comes from SingletonHolder.
 */
package com.tencent.tmf.profile.state;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.db.DbOperations;
import com.tencent.tmf.profile.db.ProviderDbOperations;
import protocol.profile.IndexedProfileRecord;

import java.util.ArrayList;

public class ProfileDiskStore
{
    /**
     * Table layout: a is the integer primary key, c is the type code selecting the value column,
     * and j holds the timestamp. The helper is built with the number 2, and onUpgrade brings
     * tables of version 1 up to the full column set.
     */
    private DbOperations database = new ProviderDbOperations(new SqliteTableHelper("pf_key_value_profile_db_table_name", 2, new SqliteTableHelper.UpgradeCallback()
    {
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Creates every column at once, including k, l and m, so a new table never needs the
            // ALTER steps in onUpgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS pf_key_value_profile_db_table_name (a INTEGER PRIMARY KEY,b INTEGER,k TEXT,l INTEGER,c INTEGER,d INTEGER,e LONG,f TEXT,h INTEGER,i INTEGER,g BLOB,j LONG,m INTEGER)");
        }

        @Override
        public void onRecreate(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Dropping before creating discards every stored row, so after a recreate both record
            // kinds start empty.
            db.execSQL("DROP TABLE IF EXISTS pf_key_value_profile_db_table_name");
            db.execSQL("CREATE TABLE IF NOT EXISTS pf_key_value_profile_db_table_name (a INTEGER PRIMARY KEY,b INTEGER,k TEXT,l INTEGER,c INTEGER,d INTEGER,e LONG,f TEXT,h INTEGER,i INTEGER,g BLOB,j LONG,m INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Version 1 tables lack k, l and m, so these columns are added in place and existing
            // rows keep their data. Rows from before the upgrade are indexed items, so l is set to 1.
            if (oldVersion == 1)
            {
                db.execSQL("ALTER TABLE pf_key_value_profile_db_table_name ADD k TEXT");
                db.execSQL("ALTER TABLE pf_key_value_profile_db_table_name ADD l INTEGER");
                db.execSQL("UPDATE pf_key_value_profile_db_table_name SET l = 1");
                db.execSQL("ALTER TABLE pf_key_value_profile_db_table_name ADD m INTEGER");
            }
            ProfileLogger.log("onUpgrade");
        }
    }));

    /**
     * Private, so the only instance is the one SingletonHolder builds.
     */
    private ProfileDiskStore()
    {
    }

    /**
     * A null record yields empty ContentValues. l is always 1 so that queryItems reads the row
     * back, and only the value column matching the type code is filled. For example, type 3 with
     * stringValue "x" gives b, l = 1, c = 3, j and f = "x", and an unknown type stores no value
     * column.
     */
    private ContentValues toItemValues(IndexedProfileRecord record)
    {
        ContentValues values = new ContentValues();
        if (record == null) {
            return values;
        }
        values.put("b", Integer.valueOf(record.key));
        values.put("l", Integer.valueOf(1));
        values.put("c", Integer.valueOf(record.type));
        values.put("j", Long.valueOf(record.timestamp));
        switch (record.type)
        {
        case 1:
            values.put("d", Integer.valueOf(record.intValue));
            break;
        case 2:
            values.put("e", Long.valueOf(record.longValue));
            break;
        case 3:
            values.put("f", record.stringValue);
            break;
        case 4:
            values.put("g", record.bytesValue);
            break;
        case 5:
            // Booleans are stored as 1 or 0, which the readers turn back into true only when the
            // column equals 1.
            values.put("h", Integer.valueOf(record.boolValue ? 1 : 0));
            break;
        case 6:
            values.put("i", Integer.valueOf(record.shortValue));
            break;
        default:
            break;
        }
        return values;
    }

    /**
     * Uses the same type-to-column mapping as toItemValues, but keyed by category, with b taken
     * from subType and with k, l and m filled from the entry. A null entry yields empty
     * ContentValues.
     */
    private ContentValues toEntryValues(StringProfileRecord entry)
    {
        ContentValues values = new ContentValues();
        if (entry == null) {
            return values;
        }
        values.put("b", Integer.valueOf(entry.subType));
        values.put("c", Integer.valueOf(entry.category));
        values.put("j", Long.valueOf(entry.timestamp));
        switch (entry.category)
        {
        case 1:
            values.put("d", Integer.valueOf(entry.status));
            break;
        case 2:
            values.put("e", Long.valueOf(entry.longValue));
            break;
        case 3:
            values.put("f", entry.stringValue);
            break;
        case 4:
            values.put("g", entry.bytesValue);
            break;
        case 5:
            values.put("h", Integer.valueOf(entry.boolValue ? 1 : 0));
            break;
        case 6:
            values.put("i", Integer.valueOf(entry.shortValue));
            break;
        default:
            break;
        }
        values.put("k", entry.key);
        values.put("l", Integer.valueOf(entry.mode));
        values.put("m", Integer.valueOf(entry.version));
        return values;
    }

    /**
     * Returns the shared instance that SingletonHolder builds.
     */
    public static ProfileDiskStore getInstance()
    {
        return SingletonHolder.getInstance();
    }

    /**
     * The selection is a raw WHERE clause, and null matches every row. Rows whose l is not 1 are
     * skipped. Any exception is logged and the records read so far are returned, so a failure
     * looks like a short or empty list rather than an error.
     */
    private ArrayList<IndexedProfileRecord> queryItems(String selection)
    {
        ArrayList<IndexedProfileRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = database.query("pf_key_value_profile_db_table_name", null, selection, null, null);
            if (cursor == null) {
                return list;
            }
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // column "l" holds the record kind; indexed items are stored with 1
                if (cursor.getInt(cursor.getColumnIndex("l")) == 1)
                {
                    IndexedProfileRecord record = new IndexedProfileRecord();
                    record.type = cursor.getInt(cursor.getColumnIndex("c"));
                    record.key = cursor.getInt(cursor.getColumnIndex("b"));
                    record.timestamp = cursor.getLong(cursor.getColumnIndex("j"));
                    cursor.getInt(cursor.getColumnIndex("a"));
                    switch (record.type)
                    {
                    case 1:
                        record.intValue = cursor.getInt(cursor.getColumnIndex("d"));
                        break;
                    case 2:
                        record.longValue = cursor.getLong(cursor.getColumnIndex("e"));
                        break;
                    case 3:
                        record.stringValue = cursor.getString(cursor.getColumnIndex("f"));
                        break;
                    case 4:
                        record.bytesValue = cursor.getBlob(cursor.getColumnIndex("g"));
                        break;
                    case 5:
                        record.boolValue = cursor.getInt(cursor.getColumnIndex("h")) == 1;
                        break;
                    case 6:
                        // Narrowed to short because toItemValues stored the value as an INTEGER.
                        record.shortValue = (short) cursor.getInt(cursor.getColumnIndex("i"));
                        break;
                    default:
                        break;
                    }
                    list.add(record);
                }
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            Log.e("TMF_ProfileKVDB", e.toString());
        }
        finally
        {
            // Closing happens in finally so the cursor is released after an early return or an
            // exception, and a failure while closing is only logged.
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    Log.e("TMF_ProfileKVDB", "cursor.close() crash : " + e.toString());
                }
            }
        }
        return list;
    }

    /**
     * Keeps only rows whose l is 3. The value is read from column f whatever c holds, and b is not
     * read. Errors and cursor closing are handled as in queryItems.
     */
    private ArrayList<StringProfileRecord> queryEntriesOfType(String selection)
    {
        ArrayList<StringProfileRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = database.query("pf_key_value_profile_db_table_name", null, selection, null, null);
            if (cursor == null) {
                return list;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                int mode = cursor.getInt(cursor.getColumnIndex("l"));
                if (mode == 3)
                {
                    StringProfileRecord entry = new StringProfileRecord();
                    entry.mode = mode;
                    entry.key = cursor.getString(cursor.getColumnIndex("k"));
                    entry.category = cursor.getInt(cursor.getColumnIndex("c"));
                    entry.stringValue = cursor.getString(cursor.getColumnIndex("f"));
                    entry.timestamp = cursor.getLong(cursor.getColumnIndex("j"));
                    entry.version = cursor.getInt(cursor.getColumnIndex("m"));
                    cursor.getInt(cursor.getColumnIndex("a"));
                    list.add(entry);
                }
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            Log.e("TMF_ProfileKVDB", e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    Log.e("TMF_ProfileKVDB", "cursor.close() crash : " + e.toString());
                }
            }
        }
        return list;
    }

    /**
     * Reads every matching row whatever its l, so indexed items appear here too, with k read from
     * their row. Unlike queryEntriesOfType, it reads the value from the column chosen by the
     * category.
     */
    private ArrayList<StringProfileRecord> queryEntries(String selection)
    {
        ArrayList<StringProfileRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = database.query("pf_key_value_profile_db_table_name", null, selection, null, null);
            if (cursor == null) {
                return list;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                StringProfileRecord entry = new StringProfileRecord();
                entry.subType = cursor.getInt(cursor.getColumnIndex("b"));
                entry.key = cursor.getString(cursor.getColumnIndex("k"));
                entry.mode = cursor.getInt(cursor.getColumnIndex("l"));
                entry.category = cursor.getInt(cursor.getColumnIndex("c"));
                switch (entry.category)
                {
                case 1:
                    entry.status = cursor.getInt(cursor.getColumnIndex("d"));
                    break;
                case 2:
                    entry.longValue = cursor.getLong(cursor.getColumnIndex("e"));
                    break;
                case 3:
                    entry.stringValue = cursor.getString(cursor.getColumnIndex("f"));
                    break;
                case 4:
                    entry.bytesValue = cursor.getBlob(cursor.getColumnIndex("g"));
                    break;
                case 5:
                    entry.boolValue = cursor.getInt(cursor.getColumnIndex("h")) == 1;
                    break;
                case 6:
                    entry.shortValue = (short) cursor.getInt(cursor.getColumnIndex("i"));
                    break;
                default:
                    break;
                }
                entry.timestamp = cursor.getLong(cursor.getColumnIndex("j"));
                entry.version = cursor.getInt(cursor.getColumnIndex("m"));
                cursor.getInt(cursor.getColumnIndex("a"));
                list.add(entry);
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            Log.e("TMF_ProfileKVDB", e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    Log.e("TMF_ProfileKVDB", "cursor.close() crash : " + e.toString());
                }
            }
        }
        return list;
    }

    /**
     * The index is concatenated as a number, for example 7 gives "b = 7". Only the first match is
     * returned, and null comes back when no row matches or the query failed.
     */
    public IndexedProfileRecord getIndexedRecord(int index)
    {
        ArrayList<IndexedProfileRecord> list = queryItems("b = " + index);
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Never returns null: when the query finds nothing or fails, the list is empty.
     */
    public ArrayList<JceStruct> getAllItems()
    {
        ArrayList<JceStruct> list = new ArrayList<>();
        ArrayList<IndexedProfileRecord> items = queryItems(null);
        if (items != null && items.size() > 0) {
            list.addAll(items);
        }
        return list;
    }

    /**
     * Only requests whose response is an IndexedProfileRecord are written. All deletes are queued
     * before any insert, so a key that appears twice in one list is deleted twice and then
     * inserted twice, leaving two rows with the same b. getIndexedRecord then returns just the
     * first of them. The result is true when there is nothing to write, and false only when
     * applyBatch gives null, an empty array or a null first result.
     */
    public boolean updateImage(ArrayList<TagProtocol.TagRequest> requests)
    {
        if (requests != null && requests.size() > 0)
        {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (TagProtocol.TagRequest request : requests)
            {
                if (request != null && request.response instanceof IndexedProfileRecord)
                {
                    IndexedProfileRecord record = (IndexedProfileRecord) request.response;
                    // The key is passed as a bound argument here, so no quoting is needed.
                    operations.add(ContentProviderOperation.newDelete(database.getDeleteUri("pf_key_value_profile_db_table_name")).withSelection("b=?", new String[] { String.valueOf(record.key) }).build());
                }
            }
            for (TagProtocol.TagRequest request : requests)
            {
                if (request != null && request.response instanceof IndexedProfileRecord)
                {
                    ContentValues values = toItemValues((IndexedProfileRecord) request.response);
                    operations.add(ContentProviderOperation.newInsert(database.getInsertUri("pf_key_value_profile_db_table_name")).withValues(values).build());
                }
            }
            // When every request was skipped no batch is sent, and the method still reports true.
            if (operations.size() > 0)
            {
                ContentProviderResult[] results = database.applyBatch(operations);
                if (results == null || results.length <= 0 || results[0] == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Single quotes are doubled so the key stays inside the SQL literal; for example, a'b becomes
     * k = 'a''b'. A null key is concatenated as the text null. Rows of either kind whose k matches
     * are removed, and the method returns whatever database.delete reports.
     */
    public int deleteEntry(String key)
    {
        String escapedKey = key == null ? null : key.replace("'", "''");
        return database.delete("pf_key_value_profile_db_table_name", "k = '" + escapedKey + "'", null);
    }

    /**
     * Unlike findEntry, this returns rows of every kind, not only those with l = 3.
     */
    public ArrayList<StringProfileRecord> getAllEntries()
    {
        return queryEntries(null);
    }

    /**
     * Quotes are escaped as in deleteEntry. Only rows with l = 3 can match, and the first of them
     * is returned, or null when there is none.
     */
    public StringProfileRecord findEntry(String key)
    {
        String escapedKey = key == null ? null : key.replace("'", "''");
        ArrayList<StringProfileRecord> list = queryEntriesOfType("k = '" + escapedKey + "'");
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Works like updateImage, but deletes by text key k and builds rows with toEntryValues. The
     * same delete-all-then-insert order applies, so a key repeated in the list ends up stored
     * twice.
     */
    public boolean saveEntries(ArrayList<StringProfileRecord> entries)
    {
        if (entries != null && entries.size() > 0)
        {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (StringProfileRecord entry : entries)
            {
                if (entry != null) {
                    operations.add(ContentProviderOperation.newDelete(database.getDeleteUri("pf_key_value_profile_db_table_name")).withSelection("k=?", new String[] { entry.key }).build());
                }
            }
            for (StringProfileRecord entry : entries)
            {
                if (entry != null)
                {
                    ContentValues values = toEntryValues(entry);
                    operations.add(ContentProviderOperation.newInsert(database.getInsertUri("pf_key_value_profile_db_table_name")).withValues(values).build());
                }
            }
            if (operations.size() > 0)
            {
                ContentProviderResult[] results = database.applyBatch(operations);
                if (results == null || results.length <= 0 || results[0] == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first call to its getInstance.
     */
    public static class SingletonHolder
    {
        private static ProfileDiskStore instance = new ProfileDiskStore();

        public static ProfileDiskStore getInstance()
        {
            return instance;
        }
    }
}
