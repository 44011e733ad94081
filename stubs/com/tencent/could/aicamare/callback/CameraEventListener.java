// Stand-in for the camera library's event callback (com.tencent.could.aicamare), written from its callers in this repo.
package com.tencent.could.aicamare.callback;

public interface CameraEventListener {

    void onAutoFocusSucceed();

    void onCameraSucceed();

    void onDataFrameCallBack(byte[] data);

    void onPreviewSucceed();

    void onCameraClosed();

    /** Codes: 1 the camera did not open, 2 the preview did not start, 4 focus failed. */
    void onEventError(int errorCode, String errorMsg);
}
