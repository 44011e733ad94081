/*
 * Writes profile records to the debug log, one line each, with the fields joined by '|' and the
 * optional message appended directly; a null record logs nothing. logAll reads every item that
 * ProfileDiskStore returns and casts each one to IndexedProfileRecord, so that store must hold
 * only that type.
 */
package com.tencent.tmf.profile.state;

import android.util.Log;

import com.qq.taf.jce.JceStruct;

import protocol.profile.IndexedProfileRecord;

/**
 * Debug log of the profile module.
 */
public class ProfileLogger {
    private static final String TAG = "TMF_ProfileLog";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, IndexedProfileRecord record, String msg) {
        logRecord(tag, record, msg);
    }

    public static void log(String tag, StringProfileRecord record, String msg) {
        if (record != null) {
            // A null msg adds nothing, and a non-null one follows the timestamp with no separator,
            // so ts=5 and "saved" give "ts=5saved".
            Log.d(tag, "key=" + record.key + "|value=" + record.stringValue + "|version=" + record.version
                    + "|ts=" + record.timestamp + (msg == null ? "" : msg));
        }
    }

    public static void logRecord(String tag, IndexedProfileRecord record, String msg) {
        if (record != null) {
            Log.d(tag, "key=" + record.key + "|type=" + record.type + "|int=" + record.intValue + "|long=" + record.longValue
                    + "|str=" + record.stringValue + "|bool=" + record.boolValue + "|short=" + record.shortValue
                    + "|ts=" + record.timestamp + (msg == null ? "" : msg));
        }
    }

    /**
     * Logs every indexed record on disk.
     */
    public static void logAll() {
        for (JceStruct item : ProfileDiskStore.getInstance().getAllItems()) {
            logRecord(TAG, (IndexedProfileRecord) item, null);
        }
    }
}
