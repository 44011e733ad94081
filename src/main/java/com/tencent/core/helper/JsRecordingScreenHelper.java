/*
 * Starts screen recording for a page in two steps, split by an activity result. start saves the
 * screen size and the requested duration, bit and fps in static fields, checks the audio and
 * storage permissions, and asks the system for screen capture with request code 3. The host's
 * result for that request must then be passed to the static onActivityResult, which forwards the
 * saved values and the capture grant to MediaRecordService and binds to it. The binder received on
 * connection is kept in a static field so that stop() can end the recording.
 */
package com.tencent.core.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import com.tencent.base.manager.PermissionManager;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.core.server.MediaRecordService;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.util.ScreenUtils;

public class JsRecordingScreenHelper {

    private static int height;
    private static int width;
    private static int duration;
    private static int bit;
    private static int fps;
    /**
     * The output path is fixed when the class loads, so every recording goes to the same file name
     * in the download folder.
     */
    private static String path = FolderUtils.getDownLoadFolder(ApplicationUtils.getContext()) + "666" + ".mp4";
    /**
     * Set only once the service connection arrives; until then stop() does nothing.
     */
    private static MediaRecordService.RecordBinder recordBinder;


    private static MediaProjectionManager projectionManager;

    public void start(Activity acitivty, String callback, int duration, int bit, int fps) {
        width = ScreenUtils.getScreenWidth(acitivty);
        height = ScreenUtils.getWindowHeight(acitivty);
        JsRecordingScreenHelper.duration = duration;
        JsRecordingScreenHelper.bit = bit;
        JsRecordingScreenHelper.fps = fps;
        String[] permission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionManager.getInstance().checkPermission(acitivty, permission, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {

                projectionManager = (MediaProjectionManager) acitivty
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent captureIntent = projectionManager.createScreenCaptureIntent();
                acitivty.startActivityForResult(captureIntent, 3);
            }

            // A refusal ends the flow quietly, and no capture intent is started.
            @Override
            public void refuse() {
            }
        });

    }

    public void stop() {
        if (recordBinder != null) {
            recordBinder.stop();
        }
    }


    public static void onActivityResult(Context context, Intent data) {
        LogUtils.d("---onActivityResult---");
        // Only a non-null result starts the service, and the code extra is always RESULT_OK,
        // because no result code reaches this method.
        if (data != null) {
            Intent service = new Intent(context, MediaRecordService.class);
            service.putExtra("code", Activity.RESULT_OK);
            service.putExtra("data", data);
            service.putExtra("path", path);
            service.putExtra("width", width);
            service.putExtra("height", height);
            service.putExtra("duration", duration);
            service.putExtra("bit", bit);
            service.putExtra("fps", fps);

            // From Android 8.0 (API 26), a service started in the background must be a foreground
            // service, so startForegroundService is used on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }

            // Binding as well as starting lets the connection hand back the binder that stop()
            // uses.
            context.bindService(service, new RecordServiceConn(), Context.BIND_AUTO_CREATE);
        }
    }

    public static class RecordServiceConn implements ServiceConnection {

        private RecordServiceConn() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recordBinder = (MediaRecordService.RecordBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }


}
