/*
 * Inserts, reads and deletes report records in ReportRecordTable, selecting them by trace id.
 * Every instance uses the shared database from ReportDbHelper. queryRecords turns each stored
 * record string back from hex into a CSReportPhaseResult, so records must be inserted in that hex
 * form to be readable.
 */
package com.tencent.tmf.base.internal.report.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.tmf.base.api.utils.ConvertUtil;
import com.tencent.tmf.base.api.utils.JceStructUtil;
import com.tencent.tmf.base.db.ReportDbHelper;
import com.tencent.tmf.base.protocol.CSReportPhaseResult;

import java.util.ArrayList;

public class ReportRecordDao {

    private SQLiteDatabase database;

    public ReportRecordDao(Context context){
        database = ReportDbHelper.getDatabase(context);
    }

    public boolean deleteRecords(String traceId) {
        String selection = "traceId=?";
        // delete returns the number of removed rows, so a call that matches no rows still returns
        // true here.
        if (database.delete("ReportRecordTable", selection, new String[]{String.valueOf(traceId)}) == -1) {
            return false;
        } else {
            return true;
        }
    }

    public ArrayList<CSReportPhaseResult> queryRecords(String traceId) {
        String selection = "traceId=?";

        // Selects all columns of rows with the given trace id. String.valueOf turns a null traceId
        // into the text "null".
        Cursor cursor = database.query("ReportRecordTable", null, selection,
                new String[]{String.valueOf(traceId)}, null, null, null);
        ArrayList<CSReportPhaseResult> records = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                records.add(JceStructUtil.getJceStruct(ConvertUtil
                                .hexStringToByte(cursor.getString(cursor.getColumnIndex
                                                ("record"))),
                        new CSReportPhaseResult(), false));
            }
        } catch (NumberFormatException e) {
            // If decoding throws NumberFormatException, the loop stops. Records decoded before
            // that point are still returned, and the cursor is closed in finally.
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return records;
    }

    public boolean insertRecord(String id, String record, String timeStamp, String traceId) {
        ContentValues values = new ContentValues();
        values.put("record", record);
        values.put("timeStamp", timeStamp);
        values.put("traceId", traceId);
        // insert returns the new autoincrement row id on success and -1 on failure.
        long result = database.insert("ReportRecordTable", null, values);
        return (result != -1);
    }
}
