package com.tencent.ocr.sdk.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * NV21 frame helpers and the Base64 JPEG form of a picture.
 */
public class ImageUtils {

    /**
     * Turns an NV21 frame of width x height a quarter turn clockwise; the result is height wide.
     */
    public static byte[] rotate(byte[] data, int width, int height) {
        // NV21 is a full Y plane plus interleaved chroma at a quarter size, 1.5 bytes per pixel:
        // 640x480 gives 460800 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            // Each input column, read bottom-up, becomes an output row, which turns the picture
            // clockwise.
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int uv = width * height;
        // Chroma bytes move in pairs per 2x2 block, so width and height must be even.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[uv + y * width + x];
                out[i++] = data[uv + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * Cuts the cropWidth x cropHeight part at left, top out of an NV21 frame of width x height;
     * all values must be even.
     */
    public static byte[] crop(byte[] data, int width, int height, int left, int top, int cropWidth, int cropHeight) {
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        for (int row = 0; row < cropHeight; row++) {
            // Each luma row is copied whole from the crop's left edge.
            System.arraycopy(data, (top + row) * width + left, out, row * cropWidth, cropWidth);
        }
        int uv = width * height;
        int outUv = cropWidth * cropHeight;
        for (int row = 0; row < cropHeight / 2; row++) {
            // One chroma row per two luma rows; an odd top or left would split a chroma pair.
            System.arraycopy(data, uv + (top / 2 + row) * width + left, out, outUv + row * cropWidth, cropWidth);
        }
        return out;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG at quality 95 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
    }
}
