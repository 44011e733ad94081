// Stand-in for the camera library's camera owner (com.tencent.could.aicamare), written from its callers in this repo,
// on android.hardware.Camera. Camera work runs on the calling thread; zoom gestures are not handled, a touch asks for
// focus.
package com.tencent.could.aicamare;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

import java.io.IOException;

public class CameraHolder {
    private CameraConfig config = new CameraConfig();
    private CameraEventListener eventListener;
    private CameraLoggerCallBack logger;
    private Camera camera;
    private int cameraId = -1;
    private SurfaceHolder surfaceHolder;

    public void setLoggerCallBack(CameraLoggerCallBack logger) {
        this.logger = logger;
    }

    public void setEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void initCameraHolder(Context context, CameraConfig config) {
        this.config = config;
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    /** The angle the picture is turned for display: 90 in portrait, 0 in landscape. */
    public int getCurrentRotate() {
        return config.land ? 0 : 90;
    }

    public Camera.Size getCameraSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    public void openCamera() {
        if (camera != null) {
            return;
        }
        int facing = config.backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId < 0 ? 0 : cameraId);
            camera.setDisplayOrientation(getCurrentRotate());
            // the largest preview the camera offers, for a sharp picture of the card
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size largest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (largest == null || size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            if (largest != null) {
                parameters.setPreviewSize(largest.width, largest.height);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            camera = null;
            error(1, "open camera fail: " + e.getMessage());
            return;
        }
        log("open camera " + cameraId);
        if (eventListener != null) {
            eventListener.onCameraSucceed();
        }
    }

    public void startPreview(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> {
                if (eventListener != null) {
                    eventListener.onDataFrameCallBack(data);
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            error(2, "start preview fail: " + e.getMessage());
            return;
        }
        if (eventListener != null) {
            eventListener.onPreviewSucceed();
        }
    }

    public void stopPreviewByOnPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void startPreviewByResume() {
        if (camera != null && surfaceHolder != null) {
            startPreview(surfaceHolder);
        }
    }

    public void doFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus((success, cam) -> {
                if (eventListener != null) {
                    if (success) {
                        eventListener.onAutoFocusSucceed();
                    } else {
                        eventListener.onEventError(4, "auto focus fail");
                    }
                }
            });
        } catch (RuntimeException e) {
            error(4, "auto focus fail: " + e.getMessage());
        }
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            doFocus();
        }
    }

    public void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
    }

    public void release() {
        closeCamera();
        eventListener = null;
        logger = null;
    }

    private void log(String msg) {
        if (logger != null) {
            logger.logger("CameraHolder", msg);
        }
    }

    private void error(int code, String msg) {
        log(msg);
        if (eventListener != null) {
            eventListener.onEventError(code, msg);
        }
    }
}
