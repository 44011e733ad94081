package com.tencent.tmf.profile.cache;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The MD5 of some bytes as 32 lower-case hex digits; "" for null.
 */
public class StringEncoder {
    public static String encodeToString(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            return "";
        }
    }
}
