/*
 * Digests a byte array and renders the result as upper-case hexadecimal.
 */
package com.tencent.tmf.base.licence;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper to compute a message digest and encode it as upper-case hex
 */
public class DigestUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static byte[] digest(final byte[] data) {
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHexString(final byte[] data) {
        // Two characters per byte, high nibble first: 0xAB gives "ab", upper-cased at the end to
        // "AB"; a null array, which digest returns when the algorithm is unavailable, throws
        // NullPointerException here.
        StringBuilder r = new StringBuilder(data.length * 3);
        for (byte b : data) {
            r.append(HEX_DIGITS[(b & 0xff) >> 4]).append(HEX_DIGITS[b & 0x0f]);
        }
        return r.toString().toUpperCase();
    }

    public static String digestToHex(final byte[] data) {
        return toHexString(digest(data));
    }

}
