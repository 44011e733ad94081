/*
 * Map context service with no init: each call receives its string argument and the
 * MapViewAdapterService to act on, and the create and operate calls also take the BaseWebView.
 */
package com.tencent.base.proxy.map;

import androidx.annotation.NonNull;

import com.tencent.base.proxy.IProxy;
import com.tencent.base.proxy.adapter.MapViewAdapterService;
import com.tencent.base.webview.BaseWebView;

public interface MapViewApiService extends IProxy {
    void createMapContext(@NonNull String string, @NonNull BaseWebView baseWebView, @NonNull MapViewAdapterService mapViewAdapterService);

    void operateMapContext(@NonNull String string, @NonNull BaseWebView baseWebView, @NonNull MapViewAdapterService mapViewAdapterService);

    void setMapContextState(@NonNull String string, @NonNull MapViewAdapterService mapViewAdapterService);
}
