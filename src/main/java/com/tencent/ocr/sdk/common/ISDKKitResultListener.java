package com.tencent.ocr.sdk.common;

/**
 * Receives the end of one recognition: the result JSON, the sent image (Base64) and the request id,
 * or an error code, message and detail.
 */
public interface ISDKKitResultListener {

    /**
     * errorCode is a text code such as "OcrSdk.NotInit"; detailMsg may be empty.
     */
    void onProcessFailed(String errorCode, String errorMsg, String detailMsg);

    void onProcessSucceed(String response, String imageBase64, String requestId);
}
