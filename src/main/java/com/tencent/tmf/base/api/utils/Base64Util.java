/*
 * Passes the bytes and flags straight to Android's Base64 decoder, which throws on malformed
 * input.
 */
package com.tencent.tmf.base.api.utils;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
