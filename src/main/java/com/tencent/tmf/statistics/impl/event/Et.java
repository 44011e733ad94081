/*
 * Base event record for the statistics reporter. The constructor stamps the event type, the app
 * key from StatManager.config and the current time, and callers may then fill the shared identity
 * fields. toReportRecord turns the object into a ReportItem whose extras map is keyed by the
 * INDEX_ constants: common fields go in first, then the abstract addToReportRecord hook lets each
 * subclass append its own keys to the same map. Text fields that are null or empty are left out,
 * while et and ts are always written.
 */
package com.tencent.tmf.statistics.impl.event;

import android.text.TextUtils;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.protocol.ReportItem;

import java.util.HashMap;
import java.util.Map;

public abstract class Et {
    /**
     * Integer keys of ReportItem.extras, one per reported field; subclasses share some keys, such
     * as INDEX_PF, INDEX_DU, INDEX_HYBRIDH5 and INDEX_LBL.
     */
    public static final int INDEX_KY = 1;
    public static final int INDEX_ET = 2;
    public static final int INDEX_VID = 3;
    public static final int INDEX_GUID = 4;
    public static final int INDEX_OAID = 5;
    public static final int INDEX_IMEI = 6;
    public static final int INDEX_SI = 7;
    public static final int INDEX_IDX = 8;
    public static final int INDEX_TS = 9;
    public static final int INDEX_CUI = 10;
    public static final int INDEX_HYBRIDH5 = 11;
    public static final int INDEX_PI = 12;
    public static final int INDEX_RF = 13;
    public static final int INDEX_DU = 14;
    public static final int INDEX_LBL = 15;
    public static final int INDEX_EI = 16;
    public static final int INDEX_KV = 17;
    public static final int INDEX_TSV = 18;
    public static final int INDEX_PF = 19;
    public static final int INDEX_APN = 20;
    public static final int INDEX_AV = 21;
    public static final int INDEX_CH = 22;
    public static final int INDEX_OS = 23;
    public static final int INDEX_OV = 24;
    public static final int INDEX_OSN = 25;
    public static final int INDEX_JB = 26;
    public static final int INDEX_UA = 27;
    public static final int INDEX_LG = 28;
    public static final int INDEX_MF = 29;
    public static final int INDEX_MD = 30;
    public static final int INDEX_SR = 31;
    public static final int INDEX_DPI = 32;
    public static final int INDEX_TZ = 33;
    public static final int INDEX_RAM = 34;
    public static final int INDEX_ROM = 35;
    public static final int INDEX_CPU = 36;
    public static final int INDEX_IPV4 = 37;
    public static final int INDEX_IPV6 = 38;
    public static final int INDEX_MAC = 39;
    public static final int INDEX_TN = 40;
    public static final int INDEX_WF = 41;
    public static final int INDEX_GEO = 42;
    public static final int INDEX_E_EA = 43;
    public static final int INDEX_E_PNA = 44;
    public static final int INDEX_E_PID = 45;
    public static final int INDEX_E_THN = 46;
    public static final int INDEX_E_NA = 47;
    public static final int INDEX_E_PR = 48;
    public static final int INDEX_E_FRA = 49;
    public static final int INDEX_E_MD5 = 50;

    /**
     * Event type codes stored in et and reported as a decimal string under INDEX_ET, so
     * ET_TYPE_ERROR becomes "6".
     */
    public static final int ET_TYPE_SESSION = 1;
    public static final int ET_TYPE_PAGE_VIEW = 2;
    public static final int ET_TYPE_CUSTOM = 3;
    public static final int ET_TYPE_APP_DISPLAY = 4;
    public static final int ET_TYPE_CUSTOM_USER_ID = 5;
    public static final int ET_TYPE_ERROR = 6;

    public int et;

    public String ky;

    public String vid;

    public String guid;

    public String imei;

    public String si;

    public String oaid;

    public String idx;

    public long ts;

    public String cui;

    public long localId = -1;

    /**
     * Reads StatManager.config without a null check, so the config must be set before any event is
     * created or this throws NullPointerException; ts is wall-clock milliseconds at construction,
     * not at report time.
     */
    public Et(int type) {
        this.et = type;
        this.ky = StatManager.config.getAppKey();
        this.ts = System.currentTimeMillis();
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order and with no
     * encoding; {a=1, b=2} gives "a=1&b=2", an empty or null map gives "", and a null key or value
     * appears as the text null.
     */
    public String mapToKv(Map<String, String> kv) {
        if (kv != null) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            int size = kv.size();

            for (Map.Entry<String, String> entry : kv.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                sb.append(key).append("=").append(value);
                i++;
                // Counting entries against size puts & between pairs but never after the last one.
                if (i != size) {
                    sb.append("&");
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Creates a new ReportItem and extras map on every call, so repeated calls do not share a map.
     */
    public ReportItem toReportRecord() {
        ReportItem reportItem = new ReportItem();

        reportItem.extras = new HashMap<Integer, String>();

        if (!TextUtils.isEmpty(ky)) {
            reportItem.extras.put(INDEX_KY, ky);
        }

        // et and ts are written unconditionally, so every record carries a type and a timestamp.
        reportItem.extras.put(INDEX_ET, et + "");

        if (!TextUtils.isEmpty(vid)) {
            reportItem.extras.put(INDEX_VID, vid);
        }

        if (!TextUtils.isEmpty(guid)) {
            reportItem.extras.put(INDEX_GUID, guid);
        }

        if (!TextUtils.isEmpty(oaid)) {
            reportItem.extras.put(INDEX_OAID, oaid);
        }

        if (!TextUtils.isEmpty(imei)) {
            reportItem.extras.put(INDEX_IMEI, imei);
        }

        if (!TextUtils.isEmpty(si)) {
            reportItem.extras.put(INDEX_SI, si);
        }

        if (!TextUtils.isEmpty(idx)) {
            reportItem.extras.put(INDEX_IDX, idx);
        }

        reportItem.extras.put(INDEX_TS, ts + "");

        if (!TextUtils.isEmpty(cui)) {
            reportItem.extras.put(INDEX_CUI, this.cui);
        }

        // Runs last, so a subclass putting a key already set above would replace that value;
        // subclasses of EtBase call super first to add pf.
        addToReportRecord(reportItem.extras);

        return reportItem;
    }

    public abstract void addToReportRecord(Map<Integer, String> extras);
}
