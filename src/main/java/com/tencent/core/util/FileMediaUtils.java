package com.tencent.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.common.io.Files;
import com.tencent.base.util.DateUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;

import java.io.File;
import java.io.OutputStream;

public class FileMediaUtils {

    /**
     * Returns the gallery path on success, null on any failure.
     */
    public static String savePicture(Context context, Bitmap bitmap) {
        String fileName = DateUtils.getDayTime() + "_" + StringUtils.getRandom() + ".jpg";
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // From Android Q, MediaStore places the file by RELATIVE_PATH; older releases take an
            // absolute DATA path under the public Pictures directory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, FolderUtils.PICTURE_DIR);
            } else {
                values.put(MediaStore.Images.Media.DATA, Environment.
                        getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + FolderUtils.PICTURE_DIR + File.separator + fileName);
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            // A null uri means the MediaStore row was not created; control then falls through to
            // returning null.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // 将图片压缩到流中
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
                String path = FileUtils.getPathByUri(context, uri);
                UIUtils.showToast(context, "图片已保存到：" + path);
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when an exception is thrown after the insert, so a row may exist even
        // though null is returned.
        return null;
    }

    /**
     * Copies an existing video file into the shared video collection; on failure returns null.
     */
    public static String saveVideo(Context context, String videoPath) {
        try {
            ContentValues values = new ContentValues();
            // Prefixing the day time lowers the chance of a name clash when the same source file
            // is saved twice.
            values.put(MediaStore.Video.Media.DISPLAY_NAME, DateUtils.getDayTime() + "_" + new File(videoPath).getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, FolderUtils.VIDEO_DIR);
            } else {
                values.put(MediaStore.Video.Media.DATA, Environment.
                        getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + File.separator + values.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
            }
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The "external_primary" volume name is used from Android Q; older releases use the external volume.
            Uri external = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Video.Media.getContentUri("external_primary")
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri uri = context.getContentResolver().insert(external, values);
            if (uri != null) {
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                // The file is copied in chunks, so very large videos do not need heap equal to
                // their size.
                Files.copy(new File(videoPath), outputStream);
                outputStream.flush();
                outputStream.close();

                String path = FileUtils.getPathByUri(context, uri);
                UIUtils.showToast(context, "视频已保存到：" + path);
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
