// Stand-in for the live pusher and player module (streaming through the live SDK and its cloud is not
// rebuilt here). The live SDK works only under a licence: WeDa.initLive hands the licence key and URL
// (CustomSetting tcLiveLicenceKey/tcLiveLicenceUrl) to init(Application), which has them checked by the
// licence server. No licence server can be reached from here, so the check always refuses; without a key it
// is never made. Either way each live call ends there, with the licence error replied to the page (or, for
// createLivePlayerContext, which has no callback, shown as a toast).
package com.tencent.live;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.live.LiveService;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;

@Route(path = "/live_pusher_player/LiveApiService")
public class LiveApiService implements LiveService {

    /** Why the live SDK refuses to work, until a licence is accepted (never, here). */
    private static String licenceError = "未设置直播licence";

    private BaseActivity activity;
    private BaseWebView webView;

    @Override
    public void init(Context context) {
    }

    /**
     * The app's start: the licence key and URL that WeDa kept are checked by the licence server.
     */
    @Override
    public void init(@NonNull Application application) {
        String key = SharedPreUtils.getStringValue("live_licence_key");
        String url = SharedPreUtils.getStringValue("live_licence_url");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.d("live licence " + url + ": no licence server, refused");
        licenceError = "直播licence校验失败";
    }

    @Override
    public void init(@NonNull BaseActivity activity, @NonNull BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void createLivePlayerContext() {
        UIUtils.showToast(activity, licenceError);
    }

    @Override
    public void createLivePusherContext(@NonNull String json) {
        refuse(json);
    }

    @Override
    public void operateLivePlayerContext(@NonNull String json) {
        refuse(json);
    }

    @Override
    public void operateLivePusherContext(@NonNull String json) {
        refuse(json);
    }

    @Override
    public void setLivePlayerContextState(@NonNull String json) {
        refuse(json);
    }

    @Override
    public void setLivePusherContextState(@NonNull String json) {
        refuse(json);
    }

    private void refuse(String json) {
        JsonElement callback = JsonParser.parseString(json).getAsJsonObject().get("callback");
        String name = callback == null || callback.isJsonNull() ? null : callback.getAsString();
        webView.loadJs(name, BaseApiManager.getErrorJson(-1, licenceError), "null");
    }
}
