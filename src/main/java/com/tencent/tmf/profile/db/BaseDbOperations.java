/*
 * Wraps a subclass's raw database calls so that delete, insert and query never throw. Each public
 * method calls its do-method counterpart, prints any Throwable, and returns a failure value
 * instead: -1 for delete and insert, null for query. applyBatch passes straight through without a
 * catch, so its errors are left to the subclass. execSQL and the URI getters from DbOperations are
 * not implemented here and must come from the subclass.
 */
package com.tencent.tmf.profile.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public abstract class BaseDbOperations implements DbOperations {

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        return doApplyBatch(operations);
    }

    /**
     * 由子类实现，此处不捕获异常
     */
    public abstract ContentProviderResult[] doApplyBatch(ArrayList<ContentProviderOperation> operations);
    @Override
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        int result;

        try {
            result = doDelete(tableName, whereClause, whereArgs);
        } catch (Throwable e) {
            e.printStackTrace();
            // -1 matches the failure value that DbOperations documents for delete.
            result = -1;
        }
        return result;
    }
    /**
     * 由子类实现，子类可以抛出异常，父类捕获异常
     */
    public abstract int doDelete(String tableName, String whereClause, String[] whereArgs);


    @Override
    public long insert(String tableName, ContentValues values) {
        long result;

        try {
            result = doInsert(tableName, values);
        } catch (Throwable e) {
            e.printStackTrace();
            // -1 marks a failed insert, the same value a subclass may return itself.
            result = -1;
        }
        return result;
    }
    /**
     * 由子类实现，子类可以抛出异常，父类捕获异常
     */
    public abstract long doInsert(String tableName, ContentValues values);


    @Override
    public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;

        try {
            result = doQuery(tableName, projection, selection, selectionArgs, sortOrder);
        } catch (Throwable e) {
            e.printStackTrace();
            // A null result covers both a failed query and a subclass that returned null, so
            // callers must check for it.
            result = null;
        }
        return result;
    }
    /**
     * 由子类实现，子类可以抛出异常，父类捕获异常
     */
    public abstract Cursor doQuery(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder);

}
