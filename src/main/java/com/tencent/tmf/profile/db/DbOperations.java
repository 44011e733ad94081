package com.tencent.tmf.profile.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Database access by table name. Failures come back as -1 or null rather than as exceptions.
 */
public interface DbOperations {

    /**
     * 执行sql语句
     *
     * @param sql sql语句
     */
    void execSQL(String sql);

    /**
     * 批量操作数据库
     * @param operations 操作列表
     * @return 执行结果
     */
    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations);
    /**
     * 根据条件删除数据
     *
     * @param tableName   表名
     * @param whereClause 删除条件
     * @param whereArgs   填充删除条件中的占位符对应的值
     * @return 受影响的记录条数，-1为失败
     */
    int delete(String tableName, String whereClause, String[] whereArgs);


    /**
     * 插入数据
     *
     * @param tableName 表名
     * @param values    插入的数据
     * @return 插入记录的行号，-1为插入失败
     */
    long insert(String tableName, ContentValues values);

    /**
     * 查询数据库
     *
     * @param tableName     表名
     * @param projection    要查询的字段
     * @param selection     筛选条件
     * @param selectionArgs 填充筛选条件中的占位符对应的值
     * @param sortOrder     排序规则
     * @return 游标
     */
    Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Builds a content Uri that carries the table name as the query string, for use in batch
     * operations.
     */
    Uri getInsertUri(String tableName);
    Uri getDeleteUri(String tableName);
}
