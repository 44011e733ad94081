/*
 * Turns a hex string into bytes by delegating to the shark hex helper.
 */
package com.tencent.tmf.base.api.utils;

import shark.HexUtil;

public final class ConvertUtil {

    private ConvertUtil() {
    }

    public static byte[] hexStringToByte(String hex) {
        return HexUtil.hexToBytes(hex);
    }
}
