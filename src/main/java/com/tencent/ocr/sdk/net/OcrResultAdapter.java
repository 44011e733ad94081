/*
 * Turns the network layer's callbacks into outcomes on the camera fragment reached through an
 * OcrNetCallbackAdapter. Both paths first dismiss the loading dialog. On error, the screen is
 * closed and a network failure is reported. On success, the JSON body's Response object is
 * inspected. An Error entry there becomes a failure with its own code. Otherwise, the result JSON
 * and the fragment's base64 image go to the SDK result listener, which is then cleared, and then
 * to ResultOcrEntityUtil for decoding.
 */
package com.tencent.ocr.sdk.net;

import com.tencent.could.component.common.net.NetCallback;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.OcrSdkContext;
import com.tencent.ocr.sdk.fragment.BaseCameraFragment;
import com.tencent.ocr.sdk.fragment.OcrNetCallbackAdapter;
import com.tencent.ocr.sdk.utils.OcrLogger;
import com.tencent.ocr.sdk.utils.ResultOcrEntityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrResultAdapter implements NetCallback {

    /**
     * Declared as OcrNetCallback, but both callbacks cast it to OcrNetCallbackAdapter, so any
     * other implementation fails with ClassCastException.
     */
    public final OcrNetCallback target;

    public OcrResultAdapter(OcrNetCallback target) {
        this.target = target;
    }

    @Override
    public void onError(String error) {
        OcrLogger.Holder.INSTANCE.warn("NetWorkManager", "netWork error:" + error);
        OcrNetCallbackAdapter callback = (OcrNetCallbackAdapter) target;
        BaseCameraFragment fragment = callback.fragment;
        fragment.dismissDialog(fragment.loadingDialog);
        OcrLogger.Holder.INSTANCE.warn("BaseFragment", "ocr get result fail\uff01");
        callback.fragment.finishActivity();
        callback.fragment.notifyProcessFailed("OcrSdk.NetworkError", error, "");
    }

    @Override
    public void onSuccess(Object result) {
        String response = (String) result;
        OcrNetCallbackAdapter callback = (OcrNetCallbackAdapter) target;
        BaseCameraFragment fragment = callback.fragment;
        fragment.dismissDialog(fragment.loadingDialog);
        // A null or empty body only dismisses the dialog; the screen stays open and no listener is
        // notified.
        if (response == null || response.isEmpty()) {
            return;
        }
        try {
            // The body must be an object with a Response member; a missing member or malformed
            // text throws JSONException, which is reported below as code 400.
            JSONObject responseJson = new JSONObject(response).getJSONObject("Response");
            // RequestId is read before the error check so service errors can report it; if it is
            // absent, even an error response lands in the catch block.
            String requestId = responseJson.getString("RequestId");
            if (responseJson.has("Error")) {
                JSONObject errorJson = responseJson.getJSONObject("Error");
                String code = errorJson.getString("Code");
                String message = errorJson.getString("Message");
                callback.fragment.finishActivity();
                callback.fragment.notifyProcessFailed(code, message, requestId);
                return;
            }
            // The screen is closed before results are delivered, matching the order used on the
            // failure paths.
            callback.fragment.finishActivity();
            String resultJson = responseJson.toString();
            String imageBase64 = callback.fragment.imageBase64;
            OcrSdkContext sdkContext = OcrSdkContext.Holder.INSTANCE;
            ISDKKitResultListener resultListener = sdkContext.kitResultListener;
            if (resultListener != null) {
                resultListener.onProcessSucceed(resultJson, imageBase64, requestId);
            }
            // Clearing the listener after one delivery means a later response cannot notify the
            // same caller twice.
            if (sdkContext.kitResultListener != null) {
                sdkContext.kitResultListener = null;
            }
            ResultOcrEntityUtil.doDecodeResultString(sdkContext.ocrType, resultJson, imageBase64);
        } catch (JSONException e) {
            callback.fragment.finishActivity();
            // Parse failures are reported with code 400, the parser's message and an empty request
            // id.
            callback.fragment.notifyProcessFailed("400", e.getMessage(), "");
        }
    }
}
