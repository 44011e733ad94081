/*
 * Null-tolerant wrappers around SharedPreferences reads and Editor writes, where the preferences
 * or editor is passed into each call. Each single-value write commits synchronously on its own,
 * and putAll batches several values into one commit.
 */
package app.offline;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class PreferencesHelper {
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    /**
     * Only the editor is checked; the key itself is not checked.
     */
    public void removeKey(SharedPreferences.Editor editor, String key) {
        if (editor == null) {
            return;
        }
        editor.remove(key).commit();
    }

    public String getString(SharedPreferences sharedPreferences, String key, String defValue) {
        // A null preferences object or an empty key yields an empty string rather than defValue,
        // unlike getLong, which returns defValue in the same case.
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return sharedPreferences.getString(key, defValue);
    }

    public void putString(SharedPreferences.Editor editor, String key, String value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putString(key, value).commit();
    }

    public long getLong(SharedPreferences sharedPreferences, String key, long defValue) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return sharedPreferences.getLong(key, defValue);
    }

    public void putLong(SharedPreferences.Editor editor, String key, long value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putLong(key, value).commit();
    }

    public void putAll(SharedPreferences.Editor editor, Map<String, Object> map) {
        // Values of other types, and null values, fail every instanceof test and are skipped
        // without error; all accepted entries share the single commit at the end.
        if (editor == null || map == null || map.size() <= 0) {
            return;
        }
        for (String key : map.keySet()) {
            Object obj = map.get(key);
            if (obj instanceof String) {
                editor.putString(key, (String) obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, ((Long) obj).longValue());
            } else if (obj instanceof Integer) {
                editor.putInt(key, ((Integer) obj).intValue());
            } else if (obj instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) obj).booleanValue());
            } else if (obj instanceof Float) {
                editor.putFloat(key, ((Float) obj).floatValue());
            }
        }
        editor.commit();
    }
}
