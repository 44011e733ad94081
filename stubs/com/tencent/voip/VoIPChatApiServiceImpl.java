// Stand-in for the VoIP chat module (calls through the real-time audio/video SDK and its cloud are not
// rebuilt here). It needs the SDK app id and secret key (CustomSetting tcLiteAVSdkAppId/tcLiteAVSdkSecretKey,
// kept by WeDa.initVoIPChat): without them each call replies an error. With them it keeps the chat's state on
// this device alone: the room joined (whose only member is this user, as no other device can join), the
// mute settings, 1v1 mode, subscribed video members and the page's listeners, which hear the state and member
// changes that joining and leaving make.
package com.tencent.voip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.volp.VoIPChatApiService;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.webview.BaseWebView;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/voipChat/VoIPChatApiServiceImpl")
public class VoIPChatApiServiceImpl implements VoIPChatApiService {

    private BaseWebView webView;
    /** The listeners the page registered, by event name. */
    private final Map<String, String> listeners = new HashMap<>();
    private String groupId;
    private String openId;
    private JsonElement muteConfig;
    private boolean enable1v1;

    @Override
    public void init(Context context) {
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull BaseWebView webView) {
        this.webView = webView;
    }

    @Override
    public void joinVoIPChat(@NonNull String json) {
        JsonObject call = parse(json);
        JsonObject data = data(call);
        if (!configured(call)) {
            return;
        }
        if (data.get("groupId") == null || TextUtils.isEmpty(data.get("groupId").getAsString())) {
            reply(call, BaseApiManager.getErrorJson(2, "groupId为空"), "null");
            return;
        }
        if (groupId != null) {
            reply(call, BaseApiManager.getErrorJson(-1, "已在房间" + groupId + "中"), "null");
            return;
        }
        groupId = data.get("groupId").getAsString();
        openId = data.has("openId") ? data.get("openId").getAsString() : "user_" + SharedPreUtils.getIntValue("sdk_app_id");
        if (data.has("muteConfig")) {
            muteConfig = data.get("muteConfig");
        }
        JsonObject result = new JsonObject();
        result.add("openIdList", members());
        result.addProperty("errCode", 0);
        reply(call, "null", result.toString());
        state(0, "joined");
        JsonObject changed = new JsonObject();
        changed.add("openIdList", members());
        emit("onVoIPChatMembersChanged", changed);
    }

    @Override
    public void exitVoIPChat(@NonNull String json) {
        JsonObject call = parse(json);
        if (!configured(call)) {
            return;
        }
        if (groupId == null) {
            reply(call, BaseApiManager.getErrorJson(-1, "未加入房间"), "null");
            return;
        }
        groupId = null;
        reply(call, "null", "{\"success\":true}");
        state(1, "exited");
    }

    @Override
    public void updateVoIPChatMuteConfig(@NonNull String json) {
        JsonObject call = parse(json);
        if (!configured(call)) {
            return;
        }
        if (groupId == null) {
            reply(call, BaseApiManager.getErrorJson(-1, "未加入房间"), "null");
            return;
        }
        muteConfig = data(call).get("muteConfig");
        reply(call, "null", "{\"success\":true}");
    }

    @Override
    public void setEnable1v1Chat(@NonNull String json) {
        JsonObject call = parse(json);
        if (!configured(call)) {
            return;
        }
        JsonElement enable = data(call).get("enable");
        enable1v1 = enable != null && enable.getAsBoolean();
        reply(call, "null", "{\"success\":true}");
    }

    @Override
    public void subscribeVoIPVideoMembers(@NonNull String json) {
        JsonObject call = parse(json);
        if (!configured(call)) {
            return;
        }
        if (groupId == null) {
            reply(call, BaseApiManager.getErrorJson(-1, "未加入房间"), "null");
            return;
        }
        reply(call, "null", "{\"success\":true}");
    }

    @Override
    public void onVoIPChatInterrupted(@NonNull String json) {
        listen("onVoIPChatInterrupted", json);
    }

    @Override
    public void offVoIPChatInterrupted(@NonNull String json) {
        listeners.remove("onVoIPChatInterrupted");
    }

    @Override
    public void onVoIPChatMembersChanged(@NonNull String json) {
        listen("onVoIPChatMembersChanged", json);
    }

    @Override
    public void offVoIPChatMembersChanged(@NonNull String json) {
        listeners.remove("onVoIPChatMembersChanged");
    }

    @Override
    public void onVoIPChatSpeakersChanged(@NonNull String json) {
        listen("onVoIPChatSpeakersChanged", json);
    }

    @Override
    public void onVoIPVideoMembersChanged(@NonNull String json) {
        listen("onVoIPVideoMembersChanged", json);
    }

    @Override
    public void offVoIPVideoMembersChanged(@NonNull String json) {
        listeners.remove("onVoIPVideoMembersChanged");
    }

    @Override
    public void onVoIPChatStateChanged(@NonNull String json) {
        listen("onVoIPChatStateChanged", json);
    }

    @Override
    public void offVoIPChatStateChanged(@NonNull String json) {
        listeners.remove("onVoIPChatStateChanged");
    }

    /**
     * The SDK app id and key are needed for every call; without them the call is refused.
     */
    private boolean configured(JsonObject call) {
        if (SharedPreUtils.getIntValue("sdk_app_id") <= 0 || TextUtils.isEmpty(SharedPreUtils.getStringValue("sdk_app_key"))) {
            reply(call, BaseApiManager.getErrorJson(-1, "未配置语音通话sdkAppId或secretKey"), "null");
            return false;
        }
        return true;
    }

    private JsonArray members() {
        JsonArray list = new JsonArray();
        if (groupId != null) {
            list.add(openId);
        }
        return list;
    }

    private void state(int code, String message) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("errMsg", message);
        emit("onVoIPChatStateChanged", state);
    }

    private void listen(String event, String json) {
        JsonElement callback = parse(json).get("callback");
        if (callback != null && !callback.isJsonNull()) {
            listeners.put(event, callback.getAsString());
        }
    }

    private void emit(String event, JsonObject data) {
        webView.loadJs(listeners.get(event), "null", data.toString());
    }

    private void reply(JsonObject call, String error, String data) {
        JsonElement callback = call.get("callback");
        webView.loadJs(callback == null || callback.isJsonNull() ? null : callback.getAsString(), error, data);
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject data(JsonObject call) {
        JsonElement data = call.get("data");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
    }
}
