/*
 * Delivers a successful recognition's JSON and Base64 image to the entity listener kept in the
 * shared OcrSdkContext.
 */
package com.tencent.ocr.sdk.utils;

import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrSdkContext;
import com.tencent.ocr.sdk.common.OcrType;

public class ResultOcrEntityUtil {

    /**
     * Hands a successful result to the entity listener, if one is set, once.
     */
    public static void doDecodeResultString(OcrType ocrType, String resultJson, String imageBase64) {
        OcrSdkContext sdkContext = OcrSdkContext.Holder.INSTANCE;
        ISdkOcrEntityResultListener listener = sdkContext.entityResultListener;
        if (listener != null) {
            // Cleared before the call. A second result, or one the listener itself triggers, then
            // finds no listener and is dropped.
            sdkContext.entityResultListener = null;
            listener.onProcessSucceed(resultJson, imageBase64);
        }
    }
}
