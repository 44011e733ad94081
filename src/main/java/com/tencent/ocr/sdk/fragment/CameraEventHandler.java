/*
 * Routes camera events for a BaseCameraFragment: a ready camera starts the preview, a ready
 * preview initialises the detection framework, and each preview frame, while auto detection is
 * active, is rotated and cropped by the fragment and fed to FrameStateManager's current state. The
 * same cropped frame becomes FrameBuffer's latest frame. Errors other than codes 4, 5 and 6 end
 * the process as a failure on the UI thread.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.ocr.sdk.utils.FrameBuffer;
import com.tencent.ocr.sdk.utils.OcrLogger;
import com.tencent.youtu.sdkkitframework.framework.FrameStateManager;
import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;

/**
 * @ClassName CameraEventHandler
 * @Description CameraEventListener的默认实现。
 */
public class CameraEventHandler implements CameraEventListener{
    public final BaseCameraFragment fragment;

    public CameraEventHandler(BaseCameraFragment fragmentOcr) {
        this.fragment = fragmentOcr;
    }

    @Override
    public void onAutoFocusSucceed() {
        OcrLogger.Holder.INSTANCE.info("BaseFragment", "on auto focus succeed!");
    }

    @Override
    public void onCameraSucceed() {
        fragment.startPreviewAsync();
    }

    @Override
    public void onDataFrameCallBack(byte[] data) {
        // Frames are skipped in manual mode, during a capture, or before the camera holder exists,
        // so only auto detection consumes preview data.
        if(!fragment.manualMode && !fragment.capturing && fragment.cameraHolder != null){
            Camera.Size size = fragment.cameraHolder.getCameraSize();
            byte[] rotData = fragment.rotatePreviewData(data, size);
            Rect rect = fragment.maskView.getPreViewRect();
            // 将数据传入SDKkit Framework处理
            FrameStateManager manager = FrameStateManager.getInstance();
            // Size comes from the preview rect, matching the crop just applied, not the raw camera
            // size.
            int width = rect.width();
            int height = rect.height();
            try {
                String message = "update isstarted:" + manager.started;
                // The lock guards started, frameData and currentState while they are read and
                // written; unlocking in finally keeps an exception from update from leaving it
                // held.
                manager.lock.lock();
                if (manager.started) {
                    FrameStateManager.FrameData frameData = manager.frameData;
                    frameData.data = rotData;
                    frameData.width = width;
                    frameData.height = height;
                    frameData.format = 1;
                    YtFSMBaseState currentState = manager.currentState;
                    if (currentState != null) {
                        currentState.update(rotData, width, height, 1);
                    }
                }
            } finally {
                manager.lock.unlock();
            }
            FrameBuffer frameBuffer = FrameBuffer.Holder.INSTANCE;
            // Same class monitor rotatePreviewData uses for frameCache.
            synchronized (FrameBuffer.class) {
                frameBuffer.latestFrame = rotData;
            }
        }

    }

    @Override
    public void onPreviewSucceed() {
        fragment.ensureFrameworkInit();
    }

    @Override
    public void onCameraClosed() {
        OcrLogger.Holder.INSTANCE.debug("BaseFragment", "Camera close success!");
    }

    @Override
    public void onEventError(int errorCode, String errorMsg) {
        // These three codes are only logged and leave the scan running.
        if (errorCode == 4 || errorCode == 5 || errorCode == 6) {
            OcrLogger.Holder.INSTANCE.info("BaseFragment", errorMsg);
            return;
        }
        Activity activity = fragment.getActivity();
        if(activity != null) {
            // Posted to the UI thread since the fragments run the camera off the main thread;
            // skipped when the fragment is detached.
            activity.runOnUiThread(() -> showError(errorMsg));
        }
    }

    private void showError(String errorMsg) {
        // Reports with a fixed "error!" code and no detail.
        fragment.notifyProcessFailed("error!", errorMsg, null);
    }


}
