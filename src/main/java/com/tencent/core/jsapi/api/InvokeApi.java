/*
 * Lets the page ask native code to run a named API through a pluggable InvokeApiHandler, and
 * routes the handler's answer back to the page's callback; requests are dropped until
 * setInvokeApiHandler has been called.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @descripe Invoke Api
 */
public class InvokeApi extends DeviceApi3 {
    public final static String TAG = "InvokeApi";

    public InvokeApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 主动调用h5 api
     */
    @JavascriptInterface
    public void invoke(String json) {
        // Empty input throws instead of returning quietly.
        if (TextUtils.isEmpty(json)) {
            throw new NullPointerException();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String callback = jsonObject.optString("callback");
            String apiName = jsonObject.optString("apiName");

            // Without a callback there is no way to reply, so this throws instead of reporting an
            // error.
            if (TextUtils.isEmpty(callback)) {
                throw new IllegalArgumentException("callback is null");
            }

            // An empty apiName is reported to the callback as error -1 and the call ends.
            if (TextUtils.isEmpty(apiName)) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "apiName is null"), "null");
                new IllegalArgumentException("apiName is null");
                return;
            }
            // optString yields an empty string when data is absent, so the handler never receives
            // null params.
            String data = jsonObject.optString("data");
            // With no handler set, the request is dropped and the callback never fires.
            if (invokeApiHandler != null) {
                invokeApiHandler.invokeApi(apiName, data, (error, data1) -> webView.loadJs(callback, error, data1));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no callback is sent.
            LogUtils.d(e.getMessage());
        }
    }

    private InvokeApiHandler invokeApiHandler;

    public void setInvokeApiHandler(InvokeApiHandler invokeApiHandler) {
        this.invokeApiHandler = invokeApiHandler;
    }

}
