/*
 * Typed key-value persistence contract. Put and remove return whether the write succeeded, and
 * getters fall back to the supplied default when a key is absent.
 */
package shark;

public interface KeyValueStore {
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    boolean remove(String key);

    boolean putBoolean(String key, boolean value);

    boolean putInt(String key, int value);

    boolean putString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);
}
