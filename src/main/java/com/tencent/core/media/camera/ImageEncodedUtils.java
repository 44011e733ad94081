/*
 * Converts a YUV_420_888 camera Image to an upright Bitmap. It packs the three planes into one
 * NV21 array, has YuvImage encode that as a JPEG at quality 100, decodes the JPEG and, when
 * rotation is non-zero, rotates the result. copyRow does the per-row copying for both the luma and
 * the chroma passes.
 */
package com.tencent.core.media.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageEncodedUtils {

    /**
     * A YUV_420_888 image as a bitmap, turned by rotation degrees.
     */
    public static Bitmap imageToBitmap(Image image, int rotation) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 holds a full-size Y block and then one interleaved V/U block of half that size: 4x4
        // gives 16 + 8 = 24 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        for (int row = 0; row < height; row++) {
            offset = copyRow(planes[0], row, width, 1, nv21, offset, 1);
        }
        // Each chroma row writes V at offset, offset+2, ... and U at offset+1, offset+3, ... The U
        // copy returns one past its last write, so subtracting 1 leaves offset advanced by width.
        // For width 4, V lands at 16 and 18, U at 17 and 19, copyRow returns 21, and the next row
        // starts at 20.
        for (int row = 0; row < height / 2; row++) {
            copyRow(planes[2], row, width / 2, planes[2].getPixelStride(), nv21, offset, 2);
            offset = copyRow(planes[1], row, width / 2, planes[1].getPixelStride(), nv21, offset + 1, 2) - 1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Rotation 0 returns the decoded bitmap itself; any other angle builds a new rotated,
        // filtered copy.
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Copies count samples of one plane row into out from offset, step apart; returns the offset
     * after the last one.
     */
    private static int copyRow(Image.Plane plane, int row, int count, int pixelStride, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        // Samples are read at absolute indexes from the start of the row, so the row stride of
        // each plane, including any padding, is respected.
        int start = row * plane.getRowStride();
        for (int i = 0; i < count; i++) {
            out[offset] = buffer.get(start + i * pixelStride);
            offset += step;
        }
        return offset;
    }
}
