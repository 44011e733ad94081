/*
 * Checks SM2 inputs by exact byte length and forwards them to SmNative. The outcome comes back as
 * a status code plus output bytes in a result object, not as an exception. There are two forms: a
 * split form that keeps C1, C3 and C2 as separate arrays (sm2Encrypt, sm2Decrypt) and a
 * single-buffer form (sm2Encrypt2, sm2Decrypt2). Native outputs come back through AtomicReference
 * holders, and any Throwable from a native call becomes ERR_NATIVE_EXCEPTION.
 */
package com.tencent.tmf.gm;

import java.util.concurrent.atomic.AtomicReference;

public class Sm2 extends SmBase {
    /**
     * Each private do* method forwards to the SmNative method of the same name, and its int return
     * is stored as result.ret, where 0 is success.
     */
    private static int doSm2Encrypt2(byte[] pubKeyX, byte[] pubKeyY, byte[] input, AtomicReference<byte[]> output) { return SmNative.doSm2Encrypt2(pubKeyX, pubKeyY, input, output); }

    private static int doSm2Decrypt2(byte[] input, byte[] privateKey, AtomicReference<byte[]> output) { return SmNative.doSm2Decrypt2(input, privateKey, output); }

    private static int doSm2Encrypt(byte[] pubKeyX, byte[] pubKeyY, byte[] input, AtomicReference<byte[]> output1, AtomicReference<byte[]> output2, AtomicReference<byte[]> output3) { return SmNative.doSm2Encrypt(pubKeyX, pubKeyY, input, output1, output2, output3); }

    private static int doSm2Decrypt(byte[] input, byte[] privateKey, byte[] input2, byte[] input3, AtomicReference<byte[]> output) { return SmNative.doSm2Decrypt(input, privateKey, input2, input3, output); }


    /**
     * The public key must be two 32-byte halves, X and Y, and data must be non-empty; on any
     * failure c1, c2 and c3 stay null.
     */
    public static Sm2Result sm2Encrypt(byte[] pubx, byte[] puby, byte[] data) {
        Sm2Result result = new Sm2Result();
        if (!isValid(pubx, 32) || !isValid(puby, 32)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> c1 = new AtomicReference<>();
            AtomicReference<byte[]> c3 = new AtomicReference<>();
            AtomicReference<byte[]> c2 = new AtomicReference<>();
            // The holders are passed as c1, c3, c2, so the native second output lands in c3 and
            // the third in c2.
            result.ret = doSm2Encrypt(pubx, puby, data, c1, c3, c2);
            // Unlike the other methods here, outputs are copied only when the status is 0.
            if (result.ret == 0) {
                result.c1 = c1.get();
                result.c3 = c3.get();
                result.c2 = c2.get();
            }
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;

        }

        return result;
    }


    /**
     * Takes a single-buffer ciphertext and a 32-byte private key; result.data is read from the
     * holder whatever ret is, so callers must check ret first.
     */
    public static SmResult sm2Decrypt2(byte[] data, byte[] priaveKey) {
        SmResult result = new SmResult();
        if (!isValid(priaveKey, 32)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }

        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }
        try {
            AtomicReference<byte[]> output = new AtomicReference<>();
            result.ret = doSm2Decrypt2(data, priaveKey, output);
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;
        }

        return result;
    }

    public static SmResult sm2Encrypt2(byte[] pubx, byte[] puby, byte[] data) {
        SmResult result = new SmResult();
        if (!isValid(pubx, 32) || !isValid(puby, 32)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (data == null || data.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }

        try {

            AtomicReference<byte[]> output = new AtomicReference<>();
            result.ret = doSm2Encrypt2(pubx, puby, data, output);
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;
        }

        return result;
    }

    /**
     * c1 must be 64 bytes, the key and c3 32 bytes each, and c2 non-empty; wrong c1 or c3 lengths
     * are reported as ERR_INVALID_KEY, not ERR_INVALID_ARG.
     */
    public static SmResult sm2Decrypt(byte[] c1, byte[] priaveKey, byte[] c2, byte[] c3) {
        SmResult result = new SmResult();
        if (!isValid(c1, 64)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (!isValid(priaveKey, 32)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (!isValid(c3, 32)) {
            result.ret = ERR_INVALID_KEY;
            return result;
        }
        if (c2 == null || c2.length == 0) {
            result.ret = ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> output = new AtomicReference<>();
            // The native inputs go in the order c1, key, c2, c3, which differs from the c1, c3, c2
            // output order in sm2Encrypt.
            result.ret = doSm2Decrypt(c1, priaveKey, c2, c3, output);
            result.data = output.get();
        } catch (Throwable t) {
            result.ret = ERR_NATIVE_EXCEPTION;

        }

        return result;
    }


}
