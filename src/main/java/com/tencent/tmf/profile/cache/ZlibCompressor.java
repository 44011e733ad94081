package com.tencent.tmf.profile.cache;

import shark.CompressUtil;

/**
 * Zlib deflate and inflate; null on failure.
 */
public class ZlibCompressor {
    public static byte[] compress2(byte[] data) {
        return CompressUtil.compress3(data);
    }

    public static byte[] decompress2(byte[] data) {
        return CompressUtil.decompress3(data);
    }
}
