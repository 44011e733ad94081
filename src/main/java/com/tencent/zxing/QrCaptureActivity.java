/*
 * Scans codes with the legacy Camera API. It opens the camera in onResume, starts a preview on a
 * SurfaceView once both camera and surface exist, and releases the camera in onPause. One-shot
 * callbacks pull frames one at a time until a frame decodes. An album picture chosen with the
 * optional button goes through the same decoder, and either path ends in finishWith.
 */
package com.tencent.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.Result;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.util.CameraUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;

import java.io.InputStream;

/**
 * The scanner: reads a code from the camera's preview frames, or (unless "onlyFromCamera") from a picture
 * of the album, and returns its text as "request_qr_picture_info" and its format as
 * "request_qr_picture_format".
 */
@Route(path = "/zxing/QrCaptureActivity")
public class QrCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    /**
     * Kept so that onResume can restart the preview on a surface that outlived the pause.
     */
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView);
        // The album button appears only when the caller has not asked for the camera alone.
        if (!getIntent().getBooleanExtra("onlyFromCamera", false)) {
            Button album = new Button(this);
            album.setText("相册");
            album.setOnClickListener(v -> CameraUtils.openAlbum(this));
            root.addView(album, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        setContentView(root);
    }

    /**
     * The preview starts once its surface exists and has been handed to the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Throws a RuntimeException when the camera cannot be opened; camera then stays null
            // and no preview starts.
            camera = Camera.open();
            // After a pause the surface may still exist, so surfaceCreated will not fire again and
            // is called here instead.
            if (surfaceHolder != null) {
                surfaceCreated(surfaceHolder);
            }
        } catch (RuntimeException e) {
            LogUtils.e("camera: " + e.getMessage());
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // null marks the camera as closed; onPreviewFrame checks this before asking for
            // another frame.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                // Runs only when the camera is already open, and both onResume and the surface
                // callback reach it, so the preview starts whichever comes second.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // A one-shot callback delivers a single frame; onPreviewFrame asks for the next
                // one.
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                LogUtils.e("camera: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * Each frame is read until one holds a code.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame bytes carry no size, so the size is read from the camera's current parameters.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = CodeProxy.decode(data, size.width, size.height);
        if (result != null) {
            finishWith(result);
        } else if (this.camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    protected void onActivityResultWithoutListener(int requestCode, int resultCode, @Nullable Intent data) {
        // Ignores other request codes, cancellations and results without a URI.
        if (requestCode != CameraUtils.REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        // The stream is closed either way. A read failure leaves bitmap null, which ends in the
        // toast below.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.e("album: " + e.getMessage());
        }
        Result result = bitmap == null ? null : CodeProxy.decode(bitmap);
        if (result != null) {
            finishWith(result);
        } else {
            UIUtils.showToast(this, "未识别到二维码");
        }
    }

    private void finishWith(Result result) {
        Intent intent = new Intent();
        intent.putExtra("request_qr_picture_info", result.getText());
        // The enum constant name of the format, for example "QR_CODE".
        intent.putExtra("request_qr_picture_format", result.getBarcodeFormat().name());
        setResult(RESULT_OK, intent);
        finish();
    }
}
