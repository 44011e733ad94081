/*
 * Wraps one private SharedPreferences file, chosen by name, behind IPreferenceService. Each write
 * opens its own editor.
 */
package com.tencent.tmf.upgrade.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DefaultPreferenceService implements IPreferenceService {
    private final SharedPreferences prefs;

    public DefaultPreferenceService(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public void putString(String key, String value) {
        // apply saves in the background and reports nothing, so the caller cannot tell whether the
        // value reached disk.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public boolean remove(String key) {
        // commit saves at once and returns whether it succeeded.
        return prefs.edit().remove(key).commit();
    }
}
