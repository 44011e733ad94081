/*
 * Inherits every bridge method from OtherApi and adds nothing, only forwarding constructor
 * arguments.
 */
package com.tencent.core.jsapi.api;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.webview.BaseWebView;

public class JsApi extends OtherApi {

    public JsApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }
}
