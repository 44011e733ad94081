/*
 * Encrypts or decrypts byte arrays with AES/ECB/PKCS5Padding under a key made from the MD5 of
 * XxteaCipher's default key. Both directions share one helper that builds a new Cipher on every
 * call.
 */
package com.tencent.tmf.statistics.impl.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import shark.XxteaCipher;

/**
 * AES of stored events under the app's default storage key (MD5 of the shark storage key).
 */
public final class AesCipher {

    private AesCipher() {
    }

    public static byte[] encryptWithDefaultKey(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decryptWithDefaultKey(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doFinal(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(XxteaCipher.md5(XxteaCipher.defaultKey()), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
