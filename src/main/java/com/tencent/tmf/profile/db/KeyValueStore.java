/*
 * Minimal string-keyed store for int and String values, whose setters report success as a boolean.
 */
package com.tencent.tmf.profile.db;

public interface KeyValueStore {
    int getInt(String key, int default_value);

    String getString(String key);

    String getStringOrDefault(String key, String default_value);

    boolean setInt(String key, int value);

    boolean setString(String key, String value);
}
