/*
 * Ties the preview SurfaceHolder lifecycle to a BaseCameraFragment's camera. When the surface is
 * created, it stores the holder on the fragment and opens the camera, unless an image has already
 * been sent. When the surface is destroyed, it unregisters itself and closes the camera. Both
 * paths skip the camera call if the fragment's cameraHolder is null, and surfaceChanged neither
 * opens nor closes the camera.
 */
package com.tencent.ocr.sdk.holder;

import android.view.SurfaceHolder;

import com.tencent.ocr.sdk.fragment.BaseCameraFragment;
import com.tencent.ocr.sdk.utils.OcrLogger;

public class SurfaceCallback implements SurfaceHolder.Callback {

    public static final String TAG = SurfaceCallback.class.getSimpleName();

    public SurfaceHolder surfaceHolder;

    public BaseCameraFragment fragment;

    public SurfaceCallback(BaseCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        OcrLogger.Holder.INSTANCE.info(TAG, "surfaceChanged");
        surfaceHolder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is stored before the imageSent check, so the fragment gets the new surface
        // even when the camera stays closed.
        fragment.previewHolder = holder;
        OcrLogger.Holder.INSTANCE.warn("BaseFragment", "startPreview !");
        // Once an image has been sent for recognition, recreating the surface must not reopen the
        // camera.
        if (fragment.imageSent) {
            OcrLogger.Holder.INSTANCE.warn("BaseFragment", "close camera already!");
            return;
        }
        if (fragment.cameraHolder != null) {
            fragment.cameraHolder.openCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        OcrLogger.Holder.INSTANCE.info(TAG, "surfaceDestroyed");
        // Unregistering here stops this instance from receiving further events for a surface whose
        // camera it has just released.
        holder.removeCallback(this);
        if (fragment.cameraHolder != null) {
            fragment.cameraHolder.closeCamera();
        } else {
            OcrLogger.Holder.INSTANCE.warn("BaseFragment", "can not close camera! cameraHolder is null!");
        }
    }
}
