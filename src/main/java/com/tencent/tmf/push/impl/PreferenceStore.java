/*
 * Thin wrapper over one private SharedPreferences file that reads strings and string sets and
 * writes them synchronously.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {
    private SharedPreferences preferences;
    /**
     * Created on the first write and reused for all later ones.
     */
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public String getString(String key, String defValueString) {
        return preferences.getString(key, defValueString);
    }

    public Set<String> getStringSet(String key) {
        // Returns null, not an empty set, when the key is missing.
        return preferences.getStringSet(key, null);
    }

    public boolean putStringSet(String key, Set<String> stringSet) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(key, stringSet);
        // commit writes on the calling thread and returns whether the write succeeded.
        return editor.commit();
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        return editor.commit();
    }
}
