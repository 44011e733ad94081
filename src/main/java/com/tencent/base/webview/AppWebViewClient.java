/*
 * Tracks the page history of a BaseWebView and reports load start and finish to a listener. Each
 * finished URL not already present is pushed on urlStack; removeTopUrl and getCurrentUrl read that
 * stack for back navigation, with originUrl as the fallback once one entry remains. Before each
 * page starts, two JavaScript bridge functions are defined on window, and resource requests may be
 * answered by an offline package service.
 */
package com.tencent.base.webview;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.listener.WebViewLoadingListener;
import com.tencent.base.proxy.other.TmfService;
import com.tencent.base.util.LogUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Stack;

public class AppWebViewClient extends WebViewClient {

    private WebViewLoadingListener viewLoadingListener;
    private Stack<String> urlStack = new Stack<>();
    private String originUrl;
    private boolean isLoadingFinish;

    public AppWebViewClient(Context context) {

    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        LogUtils.d("onPageFinished：" + s);
        // Duplicates are skipped: with [A, B], finishing A again leaves [A, B], so the top stays
        // B.
        if (!urlStack.contains(s)) {
            urlStack.push(s);
        }
        if (viewLoadingListener != null) {
            viewLoadingListener.onWebViewFinish(s);
        }
        isLoadingFinish = true;
        // The cast requires this client to be set only on a BaseWebView.
        BaseWebView baseWebView = ((BaseWebView) webView);
        if (baseWebView.getRefreshView() != null) {
            baseWebView.getRefreshView().finishRefresh();
        }
    }


    /**
     * Serves the request from a web offline package where one holds it.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        TmfService service = (TmfService) ARouter.getInstance().build("/tmf/TmfServiceImpl").navigation();
        // A missing service or a null response lets the WebView load the request normally.
        return service != null ? service.shouldInterceptRequest(webView.getContext(), url) : null;
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        registerJs(webView);
        super.onPageStarted(webView, s, bitmap);
        if (viewLoadingListener != null) {
            viewLoadingListener.onWebViewStart(s);
        }
        isLoadingFinish = false;
    }

    private void registerJs(WebView webView) {
        // Both functions forward to window.__weappsNative, so that object must exist when the page
        // calls them.
        webView.evaluateJavascript("javascript:window.nativePostServiceMessage=function(data) {console.log('nativePostServiceMessage注册成功');window.__weappsNative.nativePostServiceMessage(data);}", null);
        String nativeView = "javascript:window.nativePostMessage = function (data, webViewIds) {console.log('nativePostMessage注册成功');window.__weappsNative.nativePostMessage(data,webViewIds);};";
        webView.evaluateJavascript(nativeView, null);
    }


    /**
     * 删除栈顶地址
     */
    public String removeTopUrl() {
        // The bottom entry is never popped: with [A, B] this returns B and leaves [A]; a further
        // call returns originUrl and leaves [A].
        if (urlStack.size() > 1) {
            return urlStack.pop();
        }
        return originUrl;
    }


    public String getCurrentUrl() {
        if (!urlStack.isEmpty()) {
            return urlStack.peek();
        }
        return "";
    }

    public void setOnWebViewLoadingListener(WebViewLoadingListener listener) {
        this.viewLoadingListener = listener;
    }

    public void setOriginUrl(String url) {
        this.originUrl = url;
    }

    public void showElement() {
        for (String s : urlStack) {
            LogUtils.d(s);
        }
    }


}
