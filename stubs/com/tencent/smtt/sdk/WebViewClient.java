// Stand-in for the X5 web view SDK (com.tencent.smtt), written from its callers in this repo.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Receives the platform web view's page events and hands them on with the X5 view type. */
public class WebViewClient extends android.webkit.WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        if (view instanceof WebView) {
            onPageStarted((WebView) view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        if (view instanceof WebView) {
            onPageFinished((WebView) view, url);
        }
    }
}
