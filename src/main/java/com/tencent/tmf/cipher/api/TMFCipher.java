/*
 * Static facade that routes symmetric encryption and decryption to one shared AbsCipher instance
 * installed by an init call. Callers either pass an explicit key or let the facade look up a
 * default key by alias for the chosen algorithm. When no algorithm is given, SM4 is used. The
 * installed cipher and the default algorithm are static fields shared by all callers. An init call
 * must run before any encrypt, decrypt or getDefaultKey call; until then cipher is null and those
 * calls throw NullPointerException.
 */
package com.tencent.tmf.cipher.api;

import android.content.Context;

public class TMFCipher {

    /**
     * Each init call replaces this, so the last one wins.
     */
    private static AbsCipher cipher;

    private static AlgorithmType defaultAlgorithm = AlgorithmType.SM4;

    private static byte[] fetchKeyByAlias(String alias, int keySize){
        return cipher.getKeyByAlias(alias, keySize);
    }

    public static byte[] decrypt(byte[] input) {
        return decrypt(input, defaultAlgorithm);
    }

    public static byte[] encrypt(byte[] input) {
        return encrypt(input, defaultAlgorithm);
    }

    /**
     * Maps the algorithm to its KeyDefName alias and passes the enum's key length in bytes. For
     * example, AES192 looks up "TMFAES192Default" with size 24. A null algorithmType throws
     * NullPointerException at the first equals call.
     */
    public static byte[] getDefaultKey(AlgorithmType algorithmType) {
        return fetchKeyByAlias(algorithmType.equals(AlgorithmType.AES128) ? KeyDefName.AES128.getName() :
                ( algorithmType.equals(AlgorithmType.AES192) ? KeyDefName.AES192.getName() :
                        ( algorithmType.equals(AlgorithmType.AES256) ? KeyDefName.AES256.getName() :
                                ( algorithmType.equals(AlgorithmType.SM4) ? KeyDefName.SM4.getName() :
                                        ( algorithmType.equals(AlgorithmType.XXTEA) ? KeyDefName.XXTEA.getName() : "TMFDef") ) ) ), algorithmType.getValue());
    }

    public static AlgorithmType getsDefaultAlgorithmType() {
        return defaultAlgorithm;
    }

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * Affects only the overloads that take no AlgorithmType. Setting null here makes those calls
     * fail later inside getDefaultKey.
     */
    public static void setDefaultAlgorithm(AlgorithmType algorithmType) {
        defaultAlgorithm = algorithmType;
    }

    public static byte[] decrypt(byte[] input, AlgorithmType algorithmType) {
        byte[] keyData = getDefaultKey(algorithmType);
        // When the alias lookup returns no key, the call ends with null before the cipher is asked
        // to decrypt.
        if (null == keyData) {
            return null;
        }
        return decrypt(input, algorithmType, keyData);
    }

    public static byte[] encrypt(byte[] input, AlgorithmType algorithmType) {
        byte[] keyData = getDefaultKey(algorithmType);
        if (null == keyData) {
            return null;
        }
        return encrypt(input, algorithmType, keyData);
    }

    public static void init(Context context, boolean isDebug) {
        cipher = new InternalCipherImpl(context, isDebug);
    }

    /**
     * Installs a caller-supplied implementation in place of the built-in one. Rejecting null keeps
     * the field from returning to its uninitialised state.
     */
    public static void init(final AbsCipher impl) {
        if (impl == null) {
            throw new IllegalArgumentException("impl is null！");
        }
        cipher = impl;
    }

    public static byte[] decrypt(byte[] input, AlgorithmType algorithmType, byte[] key) {
        return cipher.decrypt(input, algorithmType, key);
    }

    public static byte[] encrypt(byte[] input, AlgorithmType algorithmType, byte[] key) {
        return cipher.encrypt(input, algorithmType, key);
    }

    /**
     * Each constant carries its key length in bytes, which getValue returns and getDefaultKey
     * passes to the key lookup.
     */
    public enum AlgorithmType{
        AES256(32) ,
        AES128(16),
        AES192(24),
        XXTEA(16),
        SM4(16);

        private int keySize;

        AlgorithmType(int size) {
            this.keySize = size;
        }

        public int getValue() {
            return this.keySize;
        }
    }

    /**
     * Alias names under which getDefaultKey looks up keys, one for each AlgorithmType constant.
     */
    public enum KeyDefName {
        AES256("TMFAES256Default"),
        AES128("TMFAES128Default"),
        AES192("TMFAES192Default"),
        XXTEA("TMFXXTEADefault"),
        SM4("TMFSM4Default");
        private String mName;
        KeyDefName(String name) {
            this.mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
