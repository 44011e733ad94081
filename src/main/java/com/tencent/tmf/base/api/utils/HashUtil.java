/*
 * Streams a file through SHA-1 in 8 KB chunks and returns the digest as 40 lower-case hex
 * characters.
 */
package com.tencent.tmf.base.api.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import shark.HexUtil;

public final class HashUtil {

    private HashUtil() {
    }

    /**
     * Lower-case hex SHA-1 of the file, or null when it cannot be read.
     */
    public static String getFileSha1(String path) {
        // try-with-resources closes the stream on every path, including a failure part-way
        // through.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return HexUtil.bytesToHex(digest.digest()).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }
}
