/*
 * Adds VoIP chat calls to the media APIs inherited from MediaApi2. Every method checks the JSON
 * with checkedJson, gets the shared VoIPChatApiService and passes the raw json string on
 * unchanged. The service is found through ARouter on first use and initialised with the activity
 * and web view. If the voice-chat module is absent, a debug toast shows and the call does nothing.
 * Invalid JSON is dropped before any lookup.
 */
package com.tencent.core.jsapi.api;

import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.volp.VoIPChatApiService;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.jsapi.JsApiManager;

import com.alibaba.android.arouter.launcher.ARouter;

public class MediaVoIpChatApi extends MediaApi2 {


    public MediaVoIpChatApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * Cached once a lookup succeeds, and reached only through getVoIpChatApiService.
     */
    private VoIPChatApiService voIpChatApiService;

    /**
     * Returns the cached service or tries the ARouter path. init runs only on a successful lookup.
     * A null result is not cached, so the next call tries again and shows the toast again.
     */
    private VoIPChatApiService getVoIpChatApiService() {
        if (null == voIpChatApiService) {
            voIpChatApiService = (VoIPChatApiService) ARouter.getInstance().build("/voipChat/VoIPChatApiServiceImpl").navigation();
            // init runs once, just after the first successful lookup, before any method of the
            // service is used.
            if (null != voIpChatApiService) {
                voIpChatApiService.init(activity, webView);
            } else {
                UIUtils.showToastDebug(activity, "未加载语音通话模块");
            }
        }
        return voIpChatApiService;
    }


    /**
     * The service handles the callback itself; this method returns nothing to the page.
     */
    @JavascriptInterface
    public void exitVoIPChat(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.exitVoIPChat(json);
        }
    }

    @JavascriptInterface
    public void joinVoIPChat(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.joinVoIPChat(json);
        }
    }

    /**
     * The off… methods here pair with the on… methods below and pass the json unchanged, so both
     * sides of a pair reach the same cached service.
     */
    @JavascriptInterface
    public void offVoIPChatInterrupted(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.offVoIPChatInterrupted(json);
        }
    }

    @JavascriptInterface
    public void offVoIPChatMembersChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.offVoIPChatMembersChanged(json);
        }
    }

    @JavascriptInterface
    public void offVoIPChatStateChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.offVoIPChatStateChanged(json);
        }
    }

    @JavascriptInterface
    public void offVoIPVideoMembersChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.offVoIPVideoMembersChanged(json);
        }
    }

    /**
     * Does not register anything here; the json, which may carry a callback, goes to the service.
     */
    @JavascriptInterface
    public void onVoIPChatInterrupted(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.onVoIPChatInterrupted(json);
        }
    }

    @JavascriptInterface
    public void onVoIPChatMembersChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.onVoIPChatMembersChanged(json);
        }
    }

    @JavascriptInterface
    public void onVoIPChatSpeakersChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.onVoIPChatSpeakersChanged(json);
        }
    }

    @JavascriptInterface
    public void onVoIPChatStateChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.onVoIPChatStateChanged(json);
        }
    }

    @JavascriptInterface
    public void onVoIPVideoMembersChanged(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.onVoIPVideoMembersChanged(json);
        }
    }

    /**
     * Checked the same way as the other methods: invalid JSON or a missing service leaves the call
     * with no effect and no reply.
     */
    @JavascriptInterface
    public void setEnable1v1Chat(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.setEnable1v1Chat(json);
        }
    }

    @JavascriptInterface
    public void subscribeVoIPVideoMembers(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.subscribeVoIPVideoMembers(json);
        }
    }

    @JavascriptInterface
    public void updateVoIPChatMuteConfig(String json) {
        if (JsApiManager.checkedJson(json)) {
            VoIPChatApiService service = getVoIpChatApiService();
            if (null != service)
                service.updateVoIPChatMuteConfig(json);
        }
    }

}
