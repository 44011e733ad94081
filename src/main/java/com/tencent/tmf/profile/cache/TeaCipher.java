package com.tencent.tmf.profile.cache;

import shark.XxteaCipher;

/**
 * XXTEA for the profile records kept on disk; a null key means the default storage key.
 */
public class TeaCipher {
    public static byte[] encrypt(byte[] data, byte[] key) {
        return XxteaCipher.encryptWithDefaultKey(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return XxteaCipher.decryptWithDefaultKey(data, key);
    }
}
