/*
 * Checks SM4 keys and IVs by exact length and forwards ECB or CBC encryption and decryption to
 * SmNative, reporting the outcome as an SmResult status rather than an exception. All four public
 * methods follow the same steps: key check, non-empty data check, native call with an
 * AtomicReference holder, then the holder's contents copied to result.data. Any Throwable from the
 * native call is mapped to ERR_NATIVE_EXCEPTION.
 */
package com.tencent.tmf.gm;

import java.util.concurrent.atomic.AtomicReference;

public class Sm4 extends SmBase {
    /**
     * These private methods forward to the same-named SmNative methods, and the int they return
     * becomes result.ret.
     */
    private static int doSm4EncryptECB(byte[] key, byte[] in, AtomicReference<byte[]> output) { return SmNative.doSm4EncryptECB(key, in, output); }

    private static int doSm4DecryptECB(byte[] key, byte[] in, AtomicReference<byte[]> output) { return SmNative.doSm4DecryptECB(key, in, output); }

    private static int doSm4EncryptCBC(byte[] key, byte[] iv, byte[] in, AtomicReference<byte[]> output) { return SmNative.doSm4EncryptCBC(key, iv, in, output); }

    private static int doSm4DecryptCBC(byte[] key, byte[] iv, byte[] in, AtomicReference<byte[]> output) { return SmNative.doSm4DecryptCBC(key, iv, in, output); }


    /**
     * The key must be exactly 16 bytes; data may be any non-zero length, because no block-length
     * check is made here.
     */
    public static SmResult sm4EncryptECB(byte[] key, byte[] data) {
        SmResult result = new SmResult();
        if (!isValid(key, 16)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }

        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> output = new AtomicReference<>();
            result.ret = doSm4EncryptECB(key, data, output);
            // data is copied from the holder even when ret is non-zero, so callers must check ret
            // before using it.
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;
        }

        return result;
    }

    public static SmResult sm4DecryptECB(byte[] key, byte[] data) {
        SmResult result = new SmResult();
        if (!isValid(key, 16)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }
        try {
            AtomicReference<byte[]> output = new AtomicReference<>();
            result.ret = doSm4DecryptECB(key, data, output);
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;
        }

        return result;
    }

    /**
     * The key and the IV must each be 16 bytes; a wrong IV length is also reported as
     * ERR_INVALID_KEY.
     */
    public static SmResult sm4EncryptCBC(byte[] key, byte[] iv, byte[] data) {
        SmResult result = new SmResult();
        if (!isValid(key, 16) || !isValid(iv, 16)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> output = new AtomicReference<>();
            result.ret = doSm4EncryptCBC(key, iv, data, output);
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;
        }

        return result;
    }

    /**
     * Applies the same checks as sm4EncryptCBC; a wrong key or IV length fails before any native
     * call.
     */
    public static SmResult sm4DecryptCBC(byte[] key, byte[] iv, byte[] data) {
        SmResult result = new SmResult();
        if (!isValid(key, 16) || !isValid(iv, 16)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }
        try {
            AtomicReference<byte[]> output = new AtomicReference<>();
            result.ret = doSm4DecryptCBC(key, iv, data, output);
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;
        }

        return result;
    }

}
