/*
 * Map view component contract: init binds an activity, a host FrameLayout and a BaseWebView, then
 * latitude and longitude are read by string key and the views are listed in an ArrayMap.
 */
package com.tencent.base.proxy.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.base.webview.BaseWebView;

public interface MapViewAdapterService extends ComponentAdapterService {
    void init(@NonNull Activity activity, @NonNull FrameLayout frameLayout, @NonNull BaseWebView baseWebView);

    double getLatitude(@NonNull String string);

    double getLongitude(@NonNull String string);

    @NonNull
    ArrayMap<String, View> getMapViewList();

    /**
     * Forwards to the parent no-op setFrame so map adapters share that default.
     */
    final class DefaultImpls {
        public static void setFrame(@NonNull MapViewAdapterService service, @NonNull String string, @NonNull Rect rect) {
            ComponentAdapterService.DefaultImpls.setFrame(service, string, rect);
        }
    }
}
