package com.tencent.ocr.sdk.common;

/**
 * Like ISDKKitResultListener, told of the result through ResultOcrEntityUtil.
 */
public interface ISdkOcrEntityResultListener {

    void onProcessFailed(String errorCode, String errorMsg, String detailMsg);

    /**
     * Called at most once for each listener set, and without a request id.
     */
    void onProcessSucceed(String response, String imageBase64);
}
