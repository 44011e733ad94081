package app.conch;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The conch module's preferences: pending pushes (id_*), unsent results (rst_*) and the last
 * version code. Values are Integer or String; get returns the stored value or the default.
 */
public class ReportRecordStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tmf_conch", Context.MODE_PRIVATE);
    }

    /**
     * The stored value comes back only when its class equals the default's. A stored Integer 5
     * read with default "" gives "", and a null default always gives null.
     */
    public static Object get(Context context, String key, Object defValue) {
        Object value = prefs(context).getAll().get(key);
        return value != null && defValue != null && value.getClass() == defValue.getClass() ? value : defValue;
    }

    /**
     * Only Integer keeps its type. Anything else, a Long or null included, is stored as its
     * String.valueOf text. apply writes asynchronously.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static Map<String, ?> getAll(Context context) {
        return prefs(context).getAll();
    }
}
