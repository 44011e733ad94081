package com.tencent.tmf.conch.api;

import shark.HexUtil;

/**
 * Hex text for the conch caches.
 */
public class ConvertUtil {

    public static String bytesToHexString(byte[] bytes) {
        // Both directions use shark's HexUtil, so text from one reads back with the other.
        return HexUtil.bytesToHex(bytes);
    }

    public static byte[] hexStringToByte(String hex) {
        return HexUtil.hexToBytes(hex);
    }
}
