// Stand-in for the key manager library, written from its callers (cipher/api): random keys by alias, kept
// Base64-encoded in the app's preferences.
package com.tencent.tmf.keymanager.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class KeyManager implements IKeyManager {
    private static KeyManager sInstance;
    private final SharedPreferences prefs;

    private KeyManager(Context context) {
        prefs = context.getSharedPreferences("tmf_key_manager", Context.MODE_PRIVATE);
    }

    public static synchronized IKeyManager getInstance(Context context, boolean debug) {
        if (sInstance == null) {
            sInstance = new KeyManager(context);
        }
        return sInstance;
    }

    @Override
    public byte[] getKey(String alias) {
        String value = prefs.getString(alias, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    @Override
    public boolean saveKey(String alias, byte[] key) {
        return prefs.edit().putString(alias, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
    }

    @Override
    public boolean deleteKey(String alias) {
        return prefs.edit().remove(alias).commit();
    }

    @Override
    public boolean createKey(String alias, int keySize) {
        byte[] key = new byte[keySize];
        new SecureRandom().nextBytes(key);
        return saveKey(alias, key);
    }

    @Override
    public boolean createKey(String alias, KeyType keyType) {
        return createKey(alias, keyType.size);
    }
}
