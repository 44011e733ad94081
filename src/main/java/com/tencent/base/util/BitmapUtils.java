package com.tencent.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * JPEG quality of a photo.
     */
    public enum Quality {
        /**
         * Values for Bitmap.compress, which takes 0 to 100.
         */
        LOW(50), NORMAL(80), HIGH(100);

        public final int value;

        Quality(int value) {
            this.value = value;
        }
    }

    /**
     * Null when the text is empty or not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Text up to the first comma is dropped, so a data URL such as
            // "data:image/png;base64,..." decodes. Without a comma, indexOf gives -1 and the whole
            // text is decoded.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The bitmap as PNG, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The raw pixels, as the bitmap stores them.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        // getByteCount is row bytes times height, e.g. 40000 for a 100 by 100 ARGB_8888 bitmap.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * The rotation (0, 90, 180 or 270) that the EXIF orientation of the picture at path asks for; 0
     * when it has none or path is no readable file.
     */
    public static int readPictureDegree(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The type that the header of the picture at path tells, e.g. "image/png"; when path is no
     * readable picture, "image/png" for a bitmap with alpha, else "image/jpeg".
     */
    public static String readPictureType(String path, Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // bitmap is read only when the header gives no type.
        return options.outMimeType != null ? options.outMimeType : bitmap.hasAlpha() ? "image/png" : "image/jpeg";
    }

    public static String saveBitmapToSdCard(Context context, Bitmap bitmap, String type) {
        return saveBitmapToSdCard(context, bitmap, type, 100);
    }

    /**
     * Writes the bitmap to a new cache file of the given type (png, webp, else JPEG) and returns its
     * path, or "" when it cannot be written.
     */
    public static String saveBitmapToSdCard(Context context, Bitmap bitmap, String type, int quality) {
        // Any type but "png" and "webp", e.g. "jpg", is written as JPEG.
        Bitmap.CompressFormat format = "png".equals(type) ? Bitmap.CompressFormat.PNG
                : "webp".equals(type) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        String path = FileUtils.getDiskRandomCacheDir(context, type);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
            return path;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A JPEG thumbnail of the video in the cache, or "" when none can be made.
     */
    public static String getVideoThumbnailPath(Context context, String videoPath) {
        // MINI_KIND asks for a frame of at most 512 by 384.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // "jpg" is written as JPEG, at quality 80.
        return thumbnail == null ? "" : saveBitmapToSdCard(context, thumbnail, "jpg", 80);
    }
}
