package com.tencent.core.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.tencent.base.webview.BaseWebView;
import com.tencent.core.util.ApplicationUtils;

/**
 * Reports any change to the internal or external image tables as a screenshot. A change from any
 * other saved image also triggers the callback.
 */
public class JsScreenShortListenerHelper {

    private MediaContentObserver internalObserver;
    private MediaContentObserver externalObserver;
    private Context context;
    private BaseWebView webView;
    private String callback;

    public JsScreenShortListenerHelper(BaseWebView webView, Context context, String callback) {
        this.webView = webView;
        this.context = context;
        this.callback = callback;
    }

    public void registerScreenShortListener() {
        // Both observers post onChange through the main handler, so loadJs runs on the main
        // thread.
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ApplicationUtils.getMainHander());
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ApplicationUtils.getMainHander());
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    /**
     * Can be called repeatedly. Each observer is unregistered at most once and then dropped.
     */
    public void unRegisterScreenShortListener() {
        if (internalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            internalObserver = null;
        }
        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalObserver = null;
        }
        this.callback = null;
    }

    public class MediaContentObserver extends ContentObserver {

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Fires once per change notification, and a single new image may notify more than
            // once.
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

}
