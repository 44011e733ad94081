/*
 * Implements KeyValueStore on one SharedPreferences file opened with mode 0 and reuses a single
 * Editor for every write. Reads go straight to the preferences. Each setter puts its value and
 * then saves, with apply on the main thread and a blocking commit on other threads.
 */
package com.tencent.tmf.profile.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Method;

public class SharedPrefsStore implements KeyValueStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private boolean deferCommit;

    /**
     * @param context
     * @param spName SharedPreferences 名称
     */
    public SharedPrefsStore(Context context, String spName) {
        prefs = context.getSharedPreferences(spName, 0);
    }

    private SharedPreferences.Editor getEditor() {
        // Created lazily and then kept, so values put by earlier setters stay staged in this
        // editor until a save.
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    private boolean applyOrCommit(SharedPreferences.Editor editor) {
        // On the main thread apply avoids waiting on disk and returns true without knowing the
        // write's outcome. If the reflective call fails, commit runs instead.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            try {
                Method apply = editor.getClass().getMethod("apply");
                apply.invoke(editor);
                return true;
            } catch (Throwable e) {
                return editor.commit();
            }
        } else {
            // Off the main thread commit writes synchronously and returns whether it succeeded.
            return editor.commit();
        }
    }

    @Override
    public int getInt(String key, int default_value) {
        return prefs.getInt(key, default_value);
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public String getStringOrDefault(String key, String default_value) {
        return prefs.getString(key, default_value);
    }

    @Override
    public boolean setInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        return deferCommit || applyOrCommit(editor);
    }

    @Override
    public boolean setString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);

        return deferCommit || applyOrCommit(editor);
    }
}
