/*
 * Records the screen to an MP4 file. start builds a MediaProjection from a screen-capture
 * permission result, prepares a MediaRecorder for H.264 video from a surface and AAC audio from
 * the microphone, creates a VirtualDisplay that mirrors the screen into the recorder's surface,
 * and then starts recording. release tears these objects down, display first and projection last.
 */
package com.tencent.core.media;

import android.content.Context;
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
import android.view.Surface;

import com.tencent.base.util.UIUtils;

import java.nio.ByteBuffer;

/**
 * 录屏
 */
public class RecordingScreen {

    public static final String TAG = "RecordingScreen";

    private MediaProjection mediaProjection;

    private MediaRecorder mediaRecorder;

    private VirtualDisplay virtualDisplay;

    /**
     * Set by start; createMediaProjection and createVirtualDisplay both read it, so they only work
     * after start has assigned it.
     */
    private Context context;

    private String outPath;

    /**
     * Size used for both the recorder's video and the virtual display.
     */
    private int width;
    private int height;
    /**
     * Video encoding bit rate passed to the recorder.
     */
    private int bit;
    private int fps;

    private int duration;

    /**
     * acquireLatestImage drops older pending frames and returns null when no frame is ready.
     */
    public ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {

            Image mImage = imageReader.acquireLatestImage();

            if (mImage != null) {
                int width = mImage.getWidth();
                int height = mImage.getHeight();
                Image.Plane[] planes = mImage.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                //每个像素的间距
                int pixelStride = planes[0].getPixelStride();
                //总的间距
                int rowStride = planes[0].getRowStride();
                // Extra bytes per row beyond the pixels. For example, width 1080, pixelStride 4
                // and rowStride 4352 give 4352 - 4320 = 32, so the bitmap is 1080 + 32/4 = 1088
                // pixels wide and matches the buffer layout.
                int rowPadding = rowStride - pixelStride * width;
                //创建Bitmap
                Bitmap mBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                mBitmap.copyPixelsFromBuffer(buffer);
                // Closing the image returns its buffer to the reader; with a maximum of 2 images,
                // holding them would stop further acquisitions.
                mImage.close();
            }
        }
    };

    /**
     * Only stores the configuration; nothing is allocated until start.
     */
    public RecordingScreen(String outPath, int width, int height, int bit, int fps) {
        this.outPath = outPath;
        this.width = width;
        this.height = height;
        this.bit = bit;
        this.fps = fps;
    }

    /**
     * resultCode and intent are the result of the screen-capture permission request.
     */
    private MediaProjection createMediaProjection(int resultCode, Intent intent) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        MediaProjection mediaProjection = manager.getMediaProjection(resultCode, intent);

        return mediaProjection;
    }

    /**
     * MediaRecorder needs this order: sources before output format, then the format before file,
     * size, rate and encoders, and prepare last.
     */
    private MediaRecorder createMediaRecorder() {
        MediaRecorder mMediaRecorder = new MediaRecorder();
        //视频源
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        //音频源
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //录制完成后视频的封装格式THREE_GPP为3gp、MPEG_4为mp4
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //录制的视频保存文件
        mMediaRecorder.setOutputFile(outPath);

        mMediaRecorder.setVideoSize(width, height);
        mMediaRecorder.setVideoFrameRate(fps);

        mMediaRecorder.setVideoEncodingBitRate(bit);

        //视频编码格式H264
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        //音频编码格式AAC
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            // If prepare fails the recorder is released and null is returned.
            mMediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            return null;
        }

        return mMediaRecorder;
    }

    /**
     * Must run after a successful createMediaRecorder, because the display renders into the
     * recorder's surface, which exists only after prepare.
     */
    private VirtualDisplay createVirtualDisplay() {
        ImageReader iv = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        iv.setOnImageAvailableListener(imageAvailableListener, null);
        int densityDpi = UIUtils.densityDpi(context);
        Surface surface = mediaRecorder.getSurface();
        VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        return virtualDisplay;
    }

    /**
     * Each resource is set to null after it is released, so a second call skips what is already
     * gone.
     */
    public void release() {

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaProjection.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * A null intent does nothing. If the recorder cannot be prepared, release undoes the
     * projection and recording never starts.
     */
    public void start(Context context, Intent intent, int code) {

        this.context = context;

        if (intent != null) {
            mediaProjection = createMediaProjection(code, intent);

            mediaRecorder = createMediaRecorder();
            if (mediaRecorder == null) {
                release();
                return;
            }

            virtualDisplay = createVirtualDisplay();

            // Recording starts only after the virtual display is feeding the recorder's surface.
            mediaRecorder.start();
        }
    }
}
