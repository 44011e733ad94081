/*
 * Static wrappers over SharedPreferences reads and Editor writes that tolerate null. Reads fall
 * back to a default when the preferences object or the key is missing. Each write is committed
 * synchronously as soon as it is staged. Callers pass their own SharedPreferences or Editor, and
 * nothing is held here.
 */
package com.tencent.tmf.base.api.storage;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.Map;

public class SpHelper {

    /**
     * Removes every entry and commits straight away; a null editor does nothing.
     */
    public static void clear(Editor editor) {
        if(editor == null){
            return;
        }
        editor.clear().commit();
    }

    /**
     * Returns false for null preferences or an empty key.
     */
    public static boolean contains(SharedPreferences sp, String key) {
        boolean z = false;
        if (sp != null && !TextUtils.isEmpty(key)) {
            z = sp.contains(key);
        }
        return z;
    }

    public static boolean getBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return value;
        }
        return sp.getBoolean(key, value);
    }

    public static int getInt(SharedPreferences sp, String key, int value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return value;
        }
        return sp.getInt(key, value);
    }

    public static long getLong(SharedPreferences sp, String key, long value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return value;
        }
        return sp.getLong(key, value);
    }

    /**
     * Unlike the other getters, null preferences or an empty key return an empty string rather
     * than value. A key that is simply missing still returns value.
     */
    public static String getString(SharedPreferences sp, String key, String value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return sp.getString(key, value);
    }

    /**
     * commit writes synchronously on the calling thread. A null editor or an empty key writes
     * nothing.
     */
    public static void putBoolean(Editor editor, String key, boolean value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putBoolean(key, value).commit();
    }

    public static void putInt(Editor editor, String key, int value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putInt(key, value).commit();
    }

    public static void putLong(Editor editor, String key, long value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putLong(key, value).commit();
    }

    /**
     * Stages every entry of a supported type and then commits once. Values of other types,
     * including null, are skipped, and keys are not checked for emptiness here.
     */
    public static void putMap(Editor editor, Map<String, Object> map) {
        if (editor == null || map == null || map.size() <= 0) {
            return;
        }
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            }
        }
        editor.commit();
    }

    public static void putString(Editor editor, String key, String value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putString(key, value).commit();
    }

    /**
     * Unlike the put methods, this does not check the key for emptiness.
     */
    public static void remove(Editor editor, String key) {
        if(editor == null){
            return;
        }
        editor.remove(key).commit();
    }
}
