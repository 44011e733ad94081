// Stand-in for the X5 web view SDK (com.tencent.smtt), written from its callers in this repo.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/** Receives the platform web view's page events and hands them on with the X5 view type. */
public class WebViewClient extends android.webkit.WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        // Only the URL reaches the X5 overload; method and headers are dropped.
        return view instanceof WebView ? shouldInterceptRequest((WebView) view, request.getUrl().toString()) : null;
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
