/*
 * A small key-value store: read every entry, store strings, and remove keys.
 */
package com.tencent.tmf.upgrade.impl;

import java.util.Map;

public interface IPreferenceService {
    Map<String, ?> getAll();

    void putString(String key, String value);

    boolean remove(String key);
}
