// Stand-in for the X5 web view SDK (com.tencent.smtt), written from its callers in this repo.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

/** Receives the platform web view's chrome events and hands them on with the X5 types. */
public class WebChromeClient extends android.webkit.WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        if (view instanceof WebView) {
            onProgressChanged((WebView) view, newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams params) {
        ValueCallback<Uri[]> callback = filePathCallback::onReceiveValue;
        return view instanceof WebView && onShowFileChooser((WebView) view, callback, params);
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
        return onConsoleMessage(new ConsoleMessage(m.message(), m.sourceId(), m.lineNumber(), m.messageLevel()));
    }
}
