/*
 * Location service bound by init to a BaseActivity and BaseWebView; string-argument calls choose,
 * get, open and pick places, start or stop foreground and background updates, add or drop change
 * listeners, and onDestroy ends its use.
 */
package com.tencent.base.proxy.map;

import androidx.annotation.NonNull;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface LocationApiService extends IProxy {
    void init(@NonNull BaseActivity baseActivity, @NonNull BaseWebView baseWebView);

    void chooseLocation(@NonNull String string);

    void getLocation(@NonNull String string);

    void openLocation(@NonNull String string);

    void choosePoi(@NonNull String string);

    void startLocationUpdate(@NonNull String string);

    void startLocationUpdateBackground(@NonNull String string);

    void stopLocationUpdate(@NonNull String string);

    void onLocationChange(@NonNull String string);

    void offLocationChange(@NonNull String string);

    void onDestroy();
}
