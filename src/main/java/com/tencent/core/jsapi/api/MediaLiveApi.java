/*
 * Adds live player and pusher calls on top of the VoIP, media and base APIs it inherits. Each
 * method checks the JSON, fetches the LiveService and passes the call on. That service is looked
 * up through ARouter on first use and given the activity and web view once it is found. If the
 * live module cannot be found, the call does nothing except show a debug toast.
 */
package com.tencent.core.jsapi.api;

import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.live.LiveService;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.jsapi.JsApiManager;

import com.alibaba.android.arouter.launcher.ARouter;

public class MediaLiveApi extends MediaVoIpChatApi {
    public MediaLiveApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * Stays null until an ARouter lookup succeeds; every access goes through getVolService.
     */
    private LiveService liveApiService;

    /**
     * Returns the cached service, or does the lookup and calls init once when it succeeds. A
     * failed lookup leaves the field null, so each later call retries the lookup and shows the
     * toast again.
     */
    private LiveService getVolService() {
        if (null == liveApiService) {
            liveApiService = (LiveService) ARouter.getInstance().build("/live_pusher_player/LiveApiService").navigation();
            if (null != liveApiService) {
                liveApiService.init(activity, webView);
            } else {
                UIUtils.showToastDebug(activity, "未加载直播模块");
            }
        }
        return liveApiService;
    }

    @JavascriptInterface
    public void createLivePlayerContext(String json) {
        if (JsApiManager.checkedJson(json)) {
            // Unlike the other methods here, this one passes no json to the service.
            LiveService liveApiService = getVolService();
            if (null != liveApiService)
                liveApiService.createLivePlayerContext();
        }
    }

    @JavascriptInterface
    public void createLivePusherContext(String json) {
        if (JsApiManager.checkedJson(json)) {
            LiveService liveApiService = getVolService();
            if (null != liveApiService)
                liveApiService.createLivePusherContext(json);
        }
    }

    @JavascriptInterface
    public void operateLivePlayerContext(String json) {
        if (JsApiManager.checkedJson(json)) {
            LiveService liveApiService = getVolService();
            if (null != liveApiService)
                liveApiService.operateLivePlayerContext(json);
        }
    }

    @JavascriptInterface
    public void operateLivePusherContext(String json) {
        if (JsApiManager.checkedJson(json)) {
            LiveService liveApiService = getVolService();
            if (null != liveApiService)
                liveApiService.operateLivePusherContext(json);
        }
    }

    @JavascriptInterface
    public void setLivePlayerContextState(String json) {
        if (JsApiManager.checkedJson(json)) {
            LiveService liveApiService = getVolService();
            if (null != liveApiService)
                liveApiService.setLivePlayerContextState(json);
        }
    }

    @JavascriptInterface
    public void setLivePusherContextState(String json) {
        if (JsApiManager.checkedJson(json)) {
            LiveService liveApiService = getVolService();
            if (null != liveApiService)
                liveApiService.setLivePusherContextState(json);
        }
    }
}
