/*
 * Shows a GLCamera preview on this TextureView. The view registers itself as its own surface
 * listener, and the camera gets a Surface over the texture once both a camera has been set and the
 * texture is available, whichever of the two comes first. Size changes are passed on to the
 * camera. When the texture is destroyed, the camera's preview surface is cleared again.
 */
package com.tencent.core.view.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.tencent.core.media.camera.GLCamera;

public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {
    private Surface mSurface;
    private GLCamera mCamera;

    public CameraView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
    }

    private void connectCamera() {
        // Both setCamera and onSurfaceTextureAvailable call this, so the later of the two does the
        // connecting; the earlier call returns without effect.
        if (isAvailable() && mCamera != null) {
            mSurface = new Surface(getSurfaceTexture());
            mCamera.setPreviewSurface(mSurface);
            mCamera.setSize(getWidth(), getHeight());
            // start the camera only if it is not running yet
            if (mCamera.getState() == 0) {
                mCamera.start();
            }
        }
    }

    public void disconnectCamera() {
        if (mCamera != null) {
            mSurface = null;
            mCamera.setPreviewSurface(null);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        connectCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mCamera != null) {
            mCamera.setSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        disconnectCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself; by then the
        // camera has already lost its preview surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setCamera(GLCamera camera) {
        mCamera = camera;
        connectCamera();
    }

    /**
     * Sets the view bounds directly, outside a layout pass, so the parent's next layout can set
     * them again.
     */
    public void setViewFrame(int top, int left, int bottom, int right) {
        this.setTop(top);
        this.setLeft(left);
        this.setBottom(bottom);
        this.setRight(right);
    }
}
