/*
 * Starts the system camera, gallery picker and video recorder for a result, each under its own
 * request code, so onActivityResult can tell which one answered.
 */
package com.tencent.base.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * Opens the system camera and gallery; the results come back to the activity's onActivityResult
 * under these request codes.
 */
public class CameraUtils {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;
    public static final int REQUEST_RECORD = 5;

    /**
     * Where the last photo taken through openCamera is written.
     */
    public static String picPath;

    public static void openCamera(Activity activity, String authority) {
        // The file name is the current time in milliseconds. picPath is set before the launch so
        // the result handler can find the file, and a later call overwrites it.
        File file = new File(FileUtils.getDiskCacheDir(activity, "camera"), System.currentTimeMillis() + ".jpg");
        picPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(activity, authority, file));
        // The camera app writes through the content uri, so it needs write permission on that uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static void openRecord(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
    }
}
