/*
 * Holds the shared status codes, the exact-length check and the result types used by the SM2 and
 * SM4 wrappers, and tries to load the native library when first initialised.
 */
package com.tencent.tmf.gm;

public class SmBase {
    static {
        try { System.loadLibrary(""); } catch (Throwable t) { } // absent here: SmNative stands in
    }
    public static int ERR_INVALID_KEY = 1;
    public static int ERR_INVALID_ARG = 2;
    public static int ERR_NATIVE_EXCEPTION = 3;

    public static boolean isValid(byte[] key, int i) {
        return key != null && key.length == i;
    }


    public static class SmResult {
        public int ret;
        public byte[] data;
    }

    public static class Sm2Result {
        public int ret;
        public byte[] c1;
        public byte[] c2;
        public byte[] c3;
    }

}
