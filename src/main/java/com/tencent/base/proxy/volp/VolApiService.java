/*
 * Variant bound to a BaseActivity rather than any Activity, adding join1v1Chat and the same live
 * player and pusher operate and state calls as LiveService, but no listener methods.
 */
package com.tencent.base.proxy.volp;

import androidx.annotation.NonNull;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface VolApiService extends IProxy {
    void init(@NonNull BaseActivity baseActivity, @NonNull BaseWebView baseWebView);

    void joinVoIPChat(@NonNull String string);

    void exitVoIPChat(@NonNull String string);

    void updateVoIPChatMuteConfig(@NonNull String string);

    void setEnable1v1Chat(@NonNull String string);

    /**
     * Of the two chat interfaces, only this one declares joining a 1v1 chat.
     */
    void join1v1Chat(@NonNull String string);

    void operateLivePlayerContext(@NonNull String string);

    void operateLivePusherContext(@NonNull String string);

    void setLivePlayerContextState(@NonNull String string);

    void setLivePusherContextState(@NonNull String string);
}
