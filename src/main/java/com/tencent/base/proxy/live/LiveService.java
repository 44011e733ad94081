/*
 * Live streaming service with two init overloads, one taking the Application and one binding an
 * activity and web view; player and pusher contexts are then created, operated and given state
 * through string arguments.
 */
package com.tencent.base.proxy.live;

import android.app.Application;

import androidx.annotation.NonNull;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface LiveService extends IProxy {
    void init(@NonNull Application application);

    void init(@NonNull BaseActivity baseActivity, @NonNull BaseWebView baseWebView);

    void operateLivePlayerContext(@NonNull String string);

    void operateLivePusherContext(@NonNull String string);

    void createLivePlayerContext();

    void createLivePusherContext(@NonNull String string);

    void setLivePlayerContextState(@NonNull String string);

    void setLivePusherContextState(@NonNull String string);
}
