/*
 * Turns table-level database calls into direct calls on a held ContentProvider by encoding the
 * action and table name into a URI under one fixed authority. Insert, delete and query put the
 * table name in the URI's query part. execSQL sends URI-encoded SQL through the provider's delete
 * method. Insert reads the new row ID back from the query part of the URI the provider returns.
 * Exceptions from delete, insert and query reach BaseDbOperations, which turns them into -1 or
 * null.
 */
package com.tencent.tmf.profile.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public final class ProviderDbOperations extends BaseDbOperations {
    private String baseUri = "content://com.tencent.tmf.profile";
    private String authority = "com.tencent.tmf.profile";
    private ContentProvider provider;

    public ProviderDbOperations(ContentProvider provider) {
        this.provider = provider;
    }

    @Override
    public void execSQL(String sql) {
        Log.d("TMF_ProfileDBService", "execSQL|sql=" + sql);
        // The SQL is encoded so that characters such as spaces and '?' survive as the URI's query
        // part.
        String sqlEncoded = Uri.encode(sql);
        Uri uri = Uri.parse(baseUri + "/execSQL?" + sqlEncoded);
        if (uri == null) {
            return;
        }
        try {
            // delete is used to carry the raw SQL. Its count is discarded and any failure is
            // swallowed, so callers get no sign of whether the statement ran.
            provider.delete(uri,null,null);
        }catch (Throwable e){
            //忽略异常
        }
    }

    @Override
    public ContentProviderResult[] doApplyBatch(ArrayList<ContentProviderOperation> operations) {
        Log.d("TMF_ProfileDBService", "applyBatch");
        ContentProviderResult[] results = null;
        try {
            // A failure here yields null instead of an exception, because the base class's
            // applyBatch does not catch.
            results = provider.applyBatch(operations);
        }catch (Throwable e){
            //忽略异常
        }
        return results;
    }


    @Override
    public int doDelete(String tableName, String whereClause, String[] whereArgs) {
        Log.d("TMF_ProfileDBService", "delete|table=" + tableName + "|whereClause=" + whereClause);
        Uri uri = Uri.parse(baseUri + "/delete?" + tableName);
        if (uri == null) {
            return -1;
        }
        return provider.delete(uri, whereClause, whereArgs);
    }

    @Override
    public long doInsert(String tableName, ContentValues values) {
        Uri uri = Uri.parse(baseUri + "/insert?" + tableName);
        if (uri == null) {
            return -1;
        }
        uri = provider.insert(uri, values);

        long result = -1;
        if (uri != null) {
            if (null != uri.getQuery()) {
                // For example, a returned URI ending in ?42 gives row ID 42. A query part that is
                // not a number throws NumberFormatException, which BaseDbOperations.insert turns
                // into -1.
                result = Long.parseLong(uri.getQuery());
            }
        }
        return result;
    }


    @Override
    public Cursor doQuery(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("TMF_ProfileDBService", "query|table=" + tableName + "|selection=" + selection + "|orderBy=" + sortOrder);
        // Putting the current millisecond count in the path, as in query_<millis>, makes the URIs
        // of queries issued in different milliseconds differ.
        String marker = String.valueOf(System.currentTimeMillis());
        Uri uri = Uri.parse(baseUri + "/query_" + marker + "?" + tableName);
        if (uri == null) {
            return null;
        }

        Cursor cursor = provider.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Provider cursors are wrapped in WrappedCursor before they are returned, while null
            // stays null.
            cursor = new WrappedCursor(cursor);
        }
        return cursor;
    }

    @Override
    public Uri getInsertUri(String tableName) {
        return Uri.parse("content://" + this.authority + "/insert?" + tableName);
    }

    @Override
    public Uri getDeleteUri(String tableName) {
        return Uri.parse("content://" + this.authority + "/delete?" + tableName);
    }
}
