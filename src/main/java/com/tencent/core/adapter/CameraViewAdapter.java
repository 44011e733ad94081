/*
 * Shows a camera preview in a SurfaceView over the web view and answers the page's camera calls by
 * evaluating JavaScript callbacks. setFrame creates the SurfaceView once and registers this object
 * on its holder, so surfaceCreated opens the camera while surfaceDestroyed and the ON_DESTROY
 * event close it. setData is posted to the main thread and either reopens the camera, when the
 * side changed, or only reapplies the flash. Recording hands the unlocked camera to a
 * MediaRecorder, and releaseRecorder locks it again; closeCamera releases any recorder before the
 * camera. Preview frames, photos and videos go back as JSON strings to the callback names held in
 * the public fields.
 */
package com.tencent.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.BitmapUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCameraContextStateBean;
import com.tencent.core.util.ApplicationUtils;

import java.io.IOException;

/**
 * The page's camera: a preview placed over the web view at the page's frame, with photo, video
 * and zoom. Replies go to the callbacks the page stored in the public fields.
 */
public class CameraViewAdapter implements LifecycleObserver, SurfaceHolder.Callback {

    /**
     * While non-null, every preview frame is sent to this callback as base64 JSON; openCamera's
     * frame listener reads it on each frame, so the page can set or clear it at any time.
     */
    public String onCameraFrameCallback;
    public String takePhotoCallback;
    /**
     * Cleared by each stopRecord, so a later stop that has no new callback replies to
     * timeoutCallback.
     */
    public String stopRecordCallback;

    private final Activity activity;
    private final FrameLayout container;
    private final BaseWebView webView;
    private SurfaceView surfaceView;
    /**
     * Non-null only between a successful openCamera and closeCamera; most methods test this before
     * touching the camera.
     */
    private Camera camera;
    /**
     * Non-null only while recording, which also stops startRecord from starting a second
     * recording.
     */
    private MediaRecorder recorder;
    private String videoPath;
    private String timeoutCallback;
    private Rect rect;
    /**
     * Null until the first setData; getCameraId then picks the back camera and applyFlash leaves
     * the flash alone.
     */
    private JsCameraContextStateBean state;

    public CameraViewAdapter(Activity activity, FrameLayout container, BaseWebView webView) {
        this.activity = activity;
        this.container = container;
        this.webView = webView;
    }

    /**
     * Null until the page set a frame.
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * Places the preview at rect (pixels of the web view); the camera opens once it is shown.
     * Main thread.
     */
    public void setFrame(String id, Rect rect) {
        this.rect = rect;
        // Only the first call creates the view; later calls just move and resize it.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(activity);
            surfaceView.getHolder().addCallback(this);
            container.addView(surfaceView);
        }
        // The margins place the view from the container's top-left, e.g. rect (10, 20, 310, 420)
        // gives a 300x400 view at left 10, top 20.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        surfaceView.setLayoutParams(params);
    }

    /**
     * Camera side ("front"/"back") and flash ("on"/"off"/"auto"/"torch"); a new side reopens the
     * camera.
     */
    public void setData(JsCameraContextStateBean bean) {
        // Posted to the main handler so the camera fields change on the same thread as the surface
        // callbacks.
        ApplicationUtils.getMainHander().post(() -> {
            // Reopen only when a camera is open and the side differs; String.valueOf turns a null
            // side into "null", so null to null counts as no change. With no camera open, the new
            // state is read at the next openCamera.
            boolean reopen = camera != null && (state == null || !String.valueOf(bean.deviceposition).equals(String.valueOf(state.deviceposition)));
            state = bean;
            if (reopen) {
                closeCamera();
                openCamera();
            } else {
                applyFlash();
            }
        });
    }

    public void takePhoto(BitmapUtils.Quality quality) {
        if (camera == null) {
            // The error goes in the first argument and the data is "null", the reverse of a
            // success reply.
            webView.loadJs(takePhotoCallback, BaseApiManager.getErrorJson(-1, "相机未打开"), "null");
            return;
        }
        // Only the JPEG callback is given, so data holds the encoded picture that BitmapFactory
        // decodes.
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            String path = BitmapUtils.saveBitmapToSdCard(activity, bitmap, "jpg", quality.value);
            webView.loadJs(takePhotoCallback, "null", "{\"tempImagePath\":\"" + path + "\"}");
            // The Android camera stops its preview after takePicture, so the preview and the frame
            // callback resume only after this call.
            cam.startPreview();
        });
    }

    /**
     * Records the preview with sound into a cache file; timeoutCallback hears the result when the
     * recording is stopped without a stopRecord call.
     */
    public void startRecord(String timeoutCallback) {
        // Does nothing and replies to nobody when no camera is open or a recording is already
        // running.
        if (camera == null || recorder != null) {
            return;
        }
        this.timeoutCallback = timeoutCallback;
        videoPath = FileUtils.getDiskRandomCacheDir(activity, "mp4");
        // MediaRecorder can only use the camera after it is unlocked; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        try {
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the profile of the same camera id that openCamera chose, so it matches the open
            // camera's side.
            recorder.setProfile(CamcorderProfile.get(getCameraId(), CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e.getMessage());
            releaseRecorder();
        }
    }

    /**
     * Ends the recording and replies with the video and a thumbnail; compressing is not done.
     */
    public void stopRecord(boolean compressed) {
        if (recorder == null) {
            return;
        }
        // An explicit stopRecord callback wins; otherwise the result goes to the callback given to
        // startRecord.
        String callback = stopRecordCallback != null ? stopRecordCallback : timeoutCallback;
        stopRecordCallback = null;
        try {
            // stop throws when no valid data was recorded; the error is only logged, and the
            // recorder is still released and the reply still sent with the path.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtils.e(e.getMessage());
        }
        releaseRecorder();
        String thumbPath = BitmapUtils.getVideoThumbnailPath(activity, videoPath);
        webView.loadJs(callback, "null", "{\"tempVideoPath\":\"" + videoPath + "\",\"tempThumbPath\":\"" + thumbPath + "\"}");
    }

    /**
     * Sets the nearest zoom the camera offers and returns it (1 = no zoom).
     */
    public float setZoom(float zoom) {
        // Returns 1 without changing anything when no camera is open or it has no zoom.
        if (camera == null || !camera.getParameters().isZoomSupported()) {
            return 1;
        }
        Camera.Parameters parameters = camera.getParameters();
        int index = 0;
        // Zoom ratios are in hundredths (100 = 1x). The loop takes the first ratio not below zoom
        // * 100, capped at the last index; with ratios 100, 150, 200, 300, zoom 1.8 stops at 200
        // and returns 2.0, and zoom 5 stops at 300.
        while (index < parameters.getMaxZoom() && parameters.getZoomRatios().get(index) < zoom * 100) {
            index++;
        }
        parameters.setZoom(index);
        camera.setParameters(parameters);
        return parameters.getZoomRatios().get(index) / 100f;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        closeCamera();
    }

    private int getCameraId() {
        // Only an explicit "front" picks the front camera; a null state or any other value picks
        // the back one.
        int facing = state != null && "front".equals(state.deviceposition)
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // Falls back to camera 0 when no camera faces the wanted way.
        return 0;
    }

    private void openCamera() {
        // Needs the surface to exist and no camera open; both surfaceCreated and setData's reopen
        // come here.
        if (surfaceView == null || camera != null) {
            return;
        }
        try {
            camera = Camera.open(getCameraId());
            // The preview is always turned by 90 degrees, whatever the device's rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback((data, cam) -> {
                if (onCameraFrameCallback != null) {
                    // The preview size is read on every frame, so the width and height always
                    // match the bytes sent.
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    webView.loadJs(onCameraFrameCallback, "null", "{\"width\":" + size.width + ",\"height\":" + size.height
                            + ",\"data\":\"" + Base64.encodeToString(data, Base64.NO_WRAP) + "\"}");
                }
            });
            // The flash is set before the preview starts, so a reopened camera keeps the page's
            // flash mode.
            applyFlash();
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e.getMessage());
            // A camera that opened but failed later is released again, leaving camera null.
            closeCamera();
        }
    }

    private void applyFlash() {
        if (camera == null || state == null || state.flash == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(state.flash)) {
            parameters.setFlashMode(state.flash);
            camera.setParameters(parameters);
        }
    }

    private void closeCamera() {
        // The recorder is released first because it holds the unlocked camera.
        releaseRecorder();
        if (camera != null) {
            // The frame listener is removed before release so no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Locks the camera again so this class can use it after MediaRecorder is done with it.
            camera.lock();
        }
    }
}
