/*
 * Hex-encodes byte arrays with Guava and measures them, treating null as length zero.
 */
package com.tencent.core.util;

import com.google.common.io.BaseEncoding;

public class ByteUtils {

    /**
     * Two lower-case hex characters a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        // For example, {0x0A, (byte) 0xFF} becomes "0aff".
        return BaseEncoding.base16().lowerCase().encode(bytes);
    }

    public static int getByteRealSize(byte[] bytes) {
        return bytes == null ? 0 : bytes.length;
    }
}
