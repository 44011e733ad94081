// Stand-in for the WeChat login and share module (its sign-in and sharing go through the WeChat app and
// its servers, which are not rebuilt here). It keeps the module's checks: an app id must be configured
// (CustomSetting wxAppId/wxAppSecret, kept by WeDa.initWeiXin), and the WeChat app must be installed on the
// device; each call ends at the first check that fails with an error reply to the page. Where both pass,
// the request is handed to the WeChat app as an intent and the page is told it was sent.
package com.tencent.weixin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.weixin.WeiXinApiService;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;

@Route(path = "/weixin/WeiXinApiImpl")
public class WeiXinApiImpl implements WeiXinApiService {

    /** The WeChat app's package. */
    private static final String WEIXIN = "com.tencent.mm";

    private Context context;
    private BaseWebView webView;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void init(@NonNull Context context, @NonNull BaseWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void login(@NonNull String json) {
        send(json, "login");
    }

    @Override
    public void shareText(@NonNull String json) {
        send(json, "shareText");
    }

    @Override
    public void shareImage(@NonNull String json) {
        send(json, "shareImage");
    }

    /**
     * A picture shared from a dialog, with no page waiting: the outcome is shown as a toast.
     */
    @Override
    public void shareImage(@Nullable Integer scene, @Nullable Bitmap bitmap) {
        String error = check();
        if (error != null) {
            UIUtils.showToast(context, error);
        } else {
            context.startActivity(request("shareImage", "{\"scene\":" + scene + "}"));
        }
    }

    @Override
    public void shareWebPage(@NonNull String json) {
        send(json, "shareWebPage");
    }

    /**
     * The callback is a name, or for login {"success":NAME,"fail":NAME}.
     */
    private void send(String json, String action) {
        JsonObject call = JsonParser.parseString(json).getAsJsonObject();
        JsonElement callback = call.get("callback");
        String success = null, fail = null;
        if (callback != null && callback.isJsonObject()) {
            success = string(callback.getAsJsonObject().get("success"));
            fail = string(callback.getAsJsonObject().get("fail"));
        } else {
            success = fail = string(callback);
        }
        String error = check();
        if (error != null) {
            webView.loadJs(fail, BaseApiManager.getErrorJson(-1, error), "null");
            return;
        }
        context.startActivity(request(action, String.valueOf(call.get("data"))));
        webView.loadJs(success, "null", "{\"success\":true}");
    }

    /**
     * Why a request can't go out, or null.
     */
    private String check() {
        if (TextUtils.isEmpty(SharedPreUtils.getStringValue("wei_xin_id"))) {
            return "未配置微信AppId";
        }
        try {
            context.getPackageManager().getPackageInfo(WEIXIN, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "未安装微信";
        }
        return null;
    }

    private Intent request(String action, String data) {
        return new Intent(Intent.ACTION_SEND).setPackage(WEIXIN)
                .putExtra("appId", SharedPreUtils.getStringValue("wei_xin_id"))
                .putExtra("action", action)
                .putExtra(Intent.EXTRA_TEXT, data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
