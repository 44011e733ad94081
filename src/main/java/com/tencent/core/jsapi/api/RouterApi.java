/*
 * Receives navigation-bar requests from page JavaScript and forwards each one to the hosting
 * activity's config view adapter. Every entry point follows the same path: validate the JSON
 * string, parse it with the inherited gson into a JsRouterBean, silently drop the call when its
 * data field is null, then post the adapter call through the inherited handler.
 */
package com.tencent.core.jsapi.api;

import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.adapter.ConfigViewAdapter;
import com.tencent.core.bean.jsbean.JsRouterBean;
import com.tencent.core.jsapi.JsApiManager;

/**
 * <p>导航栏相关的JS调用Native接口</p>
 */
public class RouterApi extends BasicsApi {

    /**
     * Both references go to BasicsApi, which supplies the gson, handler and activity fields used
     * below; the activity must be a WebViewActivity, or the casts in each method throw
     * ClassCastException.
     */
    public RouterApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 修改小程序顶部样式
     *
     * @param jsJson
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void changeNavBar(String jsJson) {
        // JSON that fails the check is ignored, with no reply sent back to the page.
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        final JsRouterBean navigationBarBean = gson.fromJson(jsJson, JsRouterBean.class);
        if (null == navigationBarBean.data) {
            return;
        }

        WebViewActivity webViewActivity = (WebViewActivity) activity;
        // Android runs @JavascriptInterface methods on a WebView background thread, so the view
        // change is posted rather than run here.
        handler.post(() -> {
            ConfigViewAdapter configViewAdapter = webViewActivity.getConfigViewAdapter();
            // When the activity has no adapter yet, the request is dropped.
            if (null != configViewAdapter) {
                configViewAdapter.changeNavBar(navigationBarBean.data);
            }
        });
    }

    /**
     * 自定义每个页面对应的动画
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void navBarAnimation(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        final JsRouterBean jsRouterBean = gson.fromJson(jsJson, JsRouterBean.class);
        if (null == jsRouterBean.data) {
            return;
        }

        WebViewActivity webViewActivity = (WebViewActivity) activity;
        handler.post(() -> {
            webViewActivity.getConfigViewAdapter().navBarAnimation(jsRouterBean.data);
        });
    }

    /**
     * 自定义导航返回动画
     *
     * @param jsJson
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void navBarBackAnimation(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        final JsRouterBean jsRouterBean = gson.fromJson(jsJson, JsRouterBean.class);
        if (null == jsRouterBean.data) {
            return;
        }

        WebViewActivity webViewActivity = (WebViewActivity) activity;
        handler.post(() -> {
            webViewActivity.getConfigViewAdapter().navBarBackAnimation(jsRouterBean.data);
        });
    }
}
