/*
 * Offers byte-array-in, byte-array-out SM4 and SM2 calls on top of Sm4 and Sm2, turning their
 * status results into plain return values. Null or empty input is returned unchanged, and any
 * non-zero status becomes null. SM4 calls given no key fall back to a process-wide default key and
 * IV set through the static setters. Only a bad keyAndIV length or a bad public key length raises
 * an exception.
 */
package com.tencent.tmf.gm;

/**
 * 国密加解密器
 */
public class SmCryptor {
    /**
     * Both defaults start with length 0, so SM4 calls without a key return null until a 16-byte
     * key, and for CBC a 16-byte IV, is set.
     */
    private static byte[] defaultKey = new byte[0];
    private static byte[] defaultIV = new byte[0];

    public static byte[] getDefaultIV() {
        return defaultIV;
    }

    public static byte[] getDefaultKey() {
        return defaultKey;
    }

    /**
     * The caller's array is stored, not copied, so later changes to it alter the default for every
     * call.
     */
    public static void setDefaultIV(byte[] defaultIV) {
        SmCryptor.defaultIV = defaultIV;
    }

    public static void setDefaultKey(byte[] defaultKey) {
        SmCryptor.defaultKey = defaultKey;
    }

    /**
     * keyAndIV内容为sm4的16字节key+16字节Iv的数据，若不传，则采用默认的key和iv。
     */
    public static byte[] sm4EncryptCBC(byte[] plain, byte[] keyAndIV) {
        if (plain == null || plain.length == 0) {
            return plain;
        }

        byte[] key = new byte[16];
        byte[] iv = new byte[16];

        // A 32-byte keyAndIV is split into bytes 0-15 as the key and bytes 16-31 as the IV; a
        // 31-byte array, for example, throws instead of being padded.
        if (keyAndIV == null) {
            key = getDefaultKey();
            iv = getDefaultIV();
        } else if (keyAndIV.length == 32) {
            System.arraycopy(keyAndIV, 0, key, 0, 16);
            System.arraycopy(keyAndIV, 16, iv, 0, 16);
        } else {
            throw new RuntimeException("sm4EncryptCBC: keyAndIV must be a byte[] with length of 32!");
        }

        SmBase.SmResult result = Sm4.sm4EncryptCBC(key, iv, plain);
        if (result.ret == 0) {
            return result.data;
        }
        // null covers every failure status, including a default key or IV of the wrong length.
        return null;
    }

    public static byte[] sm4DecryptCBC(byte[] data, byte[] keyAndIV) {
        if (data == null || data.length == 0) {
            return data;
        }

        byte[] key = new byte[16];
        byte[] iv = new byte[16];

        if (keyAndIV == null) {
            key = getDefaultKey();
            iv = getDefaultIV();
        } else if (keyAndIV.length == 32) {
            System.arraycopy(keyAndIV, 0, key, 0, 16);
            System.arraycopy(keyAndIV, 16, iv, 0, 16);
        } else {
            throw new RuntimeException("sm4EncryptCBC: keyAndIV must be a byte[] with length of 32!");
        }

        SmBase.SmResult result = Sm4.sm4DecryptCBC(key, iv, data);
        if (result.ret == 0) {
            return result.data;
        }
        return null;
    }


    public static byte[] sm4EncryptECB(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        // A non-null key of the wrong length is not rejected here; Sm4 reports ERR_INVALID_KEY and
        // null is returned.
        if (key == null) {
            key = getDefaultKey();
        }
        SmBase.SmResult result = Sm4.sm4EncryptECB(key, data);

        if (result.ret == 0) {
            return result.data;
        }
        return null;
    }

    public static byte[] sm4DecryptECB(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        if (key == null) {
            key = getDefaultKey();
        }
        SmBase.SmResult result = Sm4.sm4DecryptECB(key, data);
        if (result.ret == 0) {
            return result.data;
        }
        return null;
    }

    public static byte[] sm2Encrypt(byte[] data, byte[] publicKey) {
        if (data == null || data.length == 0) {
            return data;
        }
        // The 64-byte key is split into X (bytes 0-31) and Y (bytes 32-63) and encrypted with the
        // single-buffer form.
        if (publicKey == null || publicKey.length != 64) {
            throw new RuntimeException("sm2Encrypt: public key must be a byte[] with length of 64!");
        }
        byte[] pubX = new byte[32];
        byte[] pubY = new byte[32];
        System.arraycopy(publicKey, 0, pubX, 0, 32);
        System.arraycopy(publicKey, 32, pubY, 0, 32);
        SmBase.SmResult result = Sm2.sm2Encrypt2(pubX, pubY, data);
        if (result.ret == 0) {
            return result.data;
        }
        return null;
    }

    public static byte[] sm2Decrypt(byte[] data, byte[] privateKey) {
        if (data == null || data.length == 0) {
            return data;
        }
        // The private key is not checked here; Sm2.sm2Decrypt2 rejects anything but 32 bytes, and
        // that shows up as null.
        SmBase.SmResult result = Sm2.sm2Decrypt2(data, privateKey);
        if (result.ret == 0) {
            return result.data;
        }
        return null;
    }
}
