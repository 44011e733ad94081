/*
 * Reports the start and the finish of a WebView page load, each with its URL.
 */
package com.tencent.base.listener;

public interface WebViewLoadingListener {

    void onWebViewStart(String url);

    void onWebViewFinish(String url);

}
