/*
 * Relays app foreground and background changes to the page as the JavaScript events onAppShow and
 * onAppHide, each sent with an empty object.
 */
package com.tencent.core.jsapi;

import com.tencent.base.webview.BaseWebView;
import com.tencent.core.listener.AppForegroundListener;

public class JsAppLife implements AppForegroundListener {

    private BaseWebView webView;

    public JsAppLife(BaseWebView webView) {
        this.webView = webView;
    }

    @Override
    public void isForeground(boolean foreground) {
        if (webView == null) {
            return;
        }
        if (foreground) {
            webView.loadJs("onAppShow", "{}");
        } else {
            webView.loadJs("onAppHide", "{}");
        }
    }
}
