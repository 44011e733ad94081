/*
 * Records the screen, with microphone audio, into an MPEG-4 file as a foreground service. A start
 * intent carries the output path, size, bit rate, frame rate, and the screen-capture result code
 * and data. onStartCommand builds the projection, then prepares a MediaRecorder. Next it creates a
 * virtual display that mirrors the screen into the recorder's input surface, and starts recording.
 * A bound client ends recording through RecordBinder: the recorder stops, the display, recorder
 * and projection are released, and the service stops itself. onDestroy runs the same stop path.
 */
package com.tencent.core.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Surface;

import com.tencent.base.util.AppUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;

import java.nio.ByteBuffer;

public class MediaRecordService extends Service {
    private static final String TAG = "ScreenRecordingService";
    private String outPath;
    private int width;
    private int height;
    private int duration;
    private int bit;
    private int fps;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * Builds an ARGB bitmap from the latest frame, widened to cover row padding: with width 1080,
     * pixel stride 4 and row stride 4352, padding is 32 bytes, so the bitmap is 1088 pixels wide.
     * Closing the image returns its buffer to the reader.
     */
    public ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                int rowPadding = rowStride - pixelStride * width;
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
            }
        }
    };


    private MediaProjection createMediaProjection(int code, Intent data) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // code and data come from the screen-capture permission request; getMediaProjection
        // returns null when that result was not RESULT_OK.
        return mediaProjectionManager.getMediaProjection(code, data);
    }

    private MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then output file and
        // encoders, then size and rates, then prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outPath);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(fps);
        mediaRecorder.setVideoEncodingBitRate(bit);
        try {
            // If prepare fails the recorder is released and null is returned.
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            return null;
        }

        return mediaRecorder;
    }


    private VirtualDisplay createVirtualDisplay() {
        // The reader holds at most two RGBA frames at the recording size; a null handler delivers
        // images on the calling thread's looper.
        ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(imageAvailableListener, null);

        int densityDpi = UIUtils.densityDpi(getApplicationContext());
        // The recorder's input surface exists only after prepare, so this must follow
        // createMediaRecorder.
        Surface surface = mediaRecorder.getSurface();
        // AUTO_MIRROR shows the main screen's content on this display, so its frames feed the
        // recorder at the requested width, height and screen density.
        return mediaProjection.createVirtualDisplay("ScreenRecordingService", width, height,
                densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new RecordBinder over this service.
        return new RecordBinder();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification
                .Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在录制屏幕内容...")
                .setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(AppUtils.getAppId(getApplicationContext()), appName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(AppUtils.getAppId(getApplicationContext()));
        }
        // Enters the foreground with notification id 1 before any recording setup.
        startForeground(1, builder.build());
        // Without an intent nothing is set up, and the service only holds its notification.
        if (intent != null) {
            outPath = intent.getStringExtra("path");
            // Defaults are 1080 by 1920 pixels, 1000 bits per second and 24 frames per second. A
            // missing code passes -1 on to getMediaProjection.
            width = intent.getIntExtra("width", 1080);
            height = intent.getIntExtra("height", 1920);
            duration = intent.getIntExtra("duration", 600);
            bit = intent.getIntExtra("bit", 1000);
            fps = intent.getIntExtra("fps", 24);

            mediaProjection = createMediaProjection(intent.getIntExtra("code", -1), intent.getParcelableExtra("data"));
            mediaRecorder = createMediaRecorder();
            // When prepare failed, the projection is released and the service stops itself before
            // any display is created.
            if (mediaRecorder == null) {
                LogUtils.d("录屏准备失败");
                this.release();
                stopForeground(true);
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            LogUtils.d("开始录屏");
        }


        return Service.START_NOT_STICKY;
    }

    /**
     * Does nothing once mediaRecorder is null, so the second call, from onDestroy after stopSelf,
     * returns at once.
     */
    public void stop() {

        if (mediaRecorder != null) {
            mediaRecorder.stop();
            this.release();
            stopForeground(true);
            stopSelf();
            LogUtils.d("录屏结束");
        }
    }

    /**
     * Releases the display first, so nothing draws into the recorder's surface after the recorder
     * is gone. Each field is set to null so a repeated call skips it.
     */
    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaProjection.stop();
            // reset returns the recorder to its initial state before release frees it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stop();
    }

    public class RecordBinder extends Binder {
        public void stop() {
            MediaRecordService.this.stop();
        }
    }

}
