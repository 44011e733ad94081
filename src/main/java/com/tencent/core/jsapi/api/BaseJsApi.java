/*
 * Base for JS bridge API classes, holding the page's WebView and activity, a Gson that writes
 * Float and Double values without trailing zeros, and a main-thread Handler. As an androidx
 * LifecycleObserver it maps ON_CREATE, ON_RESUME, ON_PAUSE and ON_DESTROY to empty onX hooks that
 * subclasses override.
 */
package com.tencent.core.jsapi.api;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.webview.BaseWebView;

import java.math.BigDecimal;

/**
 * base Api
 */
public class BaseJsApi implements LifecycleObserver {

    public static final String TAG = "JsBridge";
    public Gson gson;
    public BaseWebView webView;
    public BaseActivity activity;
    public final Handler handler;

    public BaseJsApi(BaseActivity baseActivity, BaseWebView webView) {
        this.activity = baseActivity;
        this.webView = webView;

        // Goes through the decimal string: 2.50 becomes 2.5 and 2.0 becomes 2, while 100.0 strips
        // to BigDecimal 1E+2 and is written in that form.
        JsonSerializer<Number> serializer = (src, typeOfSrc, context) -> {
            // 去掉浮点数末尾多余的0
            return new JsonPrimitive(new BigDecimal("" + src).stripTrailingZeros());
        };
        gson = new GsonBuilder()
                .registerTypeAdapter(Float.class, serializer)
                .registerTypeAdapter(Double.class, serializer)
                .create();
        // Bound to the main looper, so runnables posted here run on the UI thread whichever thread
        // posts them.
        handler = new Handler(Looper.getMainLooper());

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        onCreate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        onResume();
    }


    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
