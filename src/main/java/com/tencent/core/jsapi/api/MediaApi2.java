/*
 * Exposes audio, background-audio, recorder, media-container and video-decoder objects to page
 * JavaScript through @JavascriptInterface methods. Each create call stores a new helper under an
 * id from StringUtils.getId(), and the later operate, get and set calls look that helper up by the
 * id the page passes back. Results go to the page through webView.loadJs(callback, error, data),
 * where error is "null" on success and data is "null" on failure. The lifecycle overrides pause,
 * resume, stop and release every stored audio helper and decoder.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsBackgroundAudioBean;
import com.tencent.core.bean.jsbean.JsInnerAudioContextBean;
import com.tencent.core.bean.jsbean.JsOperateInnerAudioBean;
import com.tencent.core.bean.jsbean.JsOperateMediaContainerBean;
import com.tencent.core.bean.jsbean.JsOperateRecordBean;
import com.tencent.core.bean.jsbean.JsOperateVideoDecoderBean;
import com.tencent.core.bean.jsbean.JsOperteBackgroundAudioBean;
import com.tencent.core.bean.jsbean.JsSetInnerAudioOptionBean;
import com.tencent.core.helper.JsAudioHelper;
import com.tencent.core.helper.JsBackgroundAudioHelper;
import com.tencent.core.helper.JsExtractDataSourceHelper;
import com.tencent.core.helper.JsOperateRecordHelper;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.media.video.VideoDecoder;

import java.util.HashMap;
import java.util.Map;

public class MediaApi2 extends MediaApi1 {
    //创建InnerAudio,operateInnerAudio的操作的时候，需要通过id来区分哪个InnerAudio！
    private HashMap<String, JsAudioHelper> audioMap = new HashMap<>();
    /**
     * Created only by setBackgroundAudioState and then reused; operateBackgroundAudio can act only
     * after that call has succeeded.
     */
    private JsBackgroundAudioHelper backgroundAudioHelper;
    /**
     * Created on the first valid operateRecorder call, shared by every later call, and released in
     * onDestroy.
     */
    private JsOperateRecordHelper recordHelper;
    /**
     * Keyed by the bare id string that createMediaContainer returns; the "destroy" operation
     * removes the entry.
     */
    private HashMap<String, JsExtractDataSourceHelper> createMediaContainerMap = new HashMap<>();
    //同Audio，可以有多个！
    private Map<String, VideoDecoder> videoDecoderMap = new HashMap<>();

    public MediaApi2(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * Returns true only when the JSON passes checkedJson and title, singer and src are all
     * non-empty. Invalid JSON returns false, and so does a missing field.
     */
    public boolean checkedBackgroundAudio(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsBackgroundAudioBean myBean = gson.fromJson(json, JsBackgroundAudioBean.class);
            if (TextUtils.isEmpty(myBean.title) || TextUtils.isEmpty(myBean.singer)
                    || TextUtils.isEmpty(myBean.src)) {
                return false;
            } else
                return true;
        }
        return false;
    }

    /**
     * @return 返回音/视频对象ID
     */
    @JavascriptInterface
    public String createInnerAudioContext(String json) {
        // The helper is created at once, before the page has set any state; later calls reach it
        // through the returned id.
        JsAudioHelper helper = new JsAudioHelper(activity, webView, handler);
        String id = StringUtils.getId();
        audioMap.put(id, helper);
        // Wraps the id in a JSON object such as {"id":"abc"}. createMediaContainer and
        // createVideoDecoder return the bare id instead.
        return "{\"id\":\"" + id + "\"}";
    }

    /**
     * @return mediaContainerId: String
     */
    @JavascriptInterface
    public String createMediaContainer(String json) {
        // The json argument is not read; each call makes a fresh container with a new id.
        String id = StringUtils.getId();
        createMediaContainerMap.put(id, new JsExtractDataSourceHelper(activity, webView));
        return id;
    }

    /**
     * @return 返回音/视频对象ID
     */
    @JavascriptInterface
    public String createVideoDecoder(String json) {
        VideoDecoder decoder = new VideoDecoder(webView);
        String id = StringUtils.getId();
        videoDecoderMap.put(id, decoder);
        return id;
    }

    /**
     * 返回设备支持的音频设备名称
     */
    @JavascriptInterface
    public void getAvailableAudioSources(String json) {
        // Invalid JSON ends the call with no callback.
        if (JsApiManager.checkedJson(json)) {
            String callback = BaseApiManager.getCallback(json);
            JsonObject data = new JsonObject();
            JsonArray jsonArray = new JsonArray();
            // The five names are fixed strings and are not read from the device.
            jsonArray.add("auto");
            jsonArray.add("mic");
            jsonArray.add("camcorder");
            jsonArray.add("voice_communication");
            jsonArray.add("voice_recognition");

            data.add("audioSources", jsonArray);

            webView.loadJs(callback, "null", data.toString());
        }
    }

    /**
     * Without a stored helper, a temporary one is built only to read the state and is not kept, so
     * backgroundAudioHelper stays null.
     */
    @JavascriptInterface
    public String getBackgroundAudioState() {
        String result;
        if (null == backgroundAudioHelper) {
            result = new JsBackgroundAudioHelper(activity).getBackgroundAudioState();
        } else {
            result = backgroundAudioHelper.getBackgroundAudioState();
        }
        return result;
    }

    /**
     * @return 返回音频状态
     */
    @JavascriptInterface
    public String getInnerAudioState(String json) {
        // Unlike the other entry points this skips checkedJson. If parsing yields null there is no
        // callback, so only "{}" comes back.
        JsInnerAudioContextBean bean = gson.fromJson(json, JsInnerAudioContextBean.class);
        if (null == bean || null == bean.data || TextUtils.isEmpty(bean.data.identifier)) {
            if (null != bean) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "identifier为空"),
                        "null");
            }
            return new JsonObject().toString();
        }
        // An identifier that was never created, or that a "destroy" operation has already removed,
        // returns error 6 and "{}".
        JsAudioHelper helper = audioMap.get(bean.data.identifier);
        if (null == helper) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(6, "没有找到identifier对应的Audio"),
                    "null");
            return new JsonObject().toString();
        }
        //主动查询底层信息！
        return helper.getInnerAudioState();
    }

    /**
     * Stops every audio helper and releases every decoder after the base class cleanup. Media
     * containers and the background helper get no call here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != recordHelper) {
            recordHelper.release();
        }
        //关闭audio，防止内存泄漏
        for (JsAudioHelper entry : audioMap.values()) {
            JsAudioHelper helper = entry;
            helper.stop();
        }
        for (VideoDecoder entry : videoDecoderMap.values()) {
            VideoDecoder decoder = entry;
            decoder.release();
        }
    }

    /**
     * Pauses only helpers that are playing and flags each one, so that onResume can tell an app
     * pause from a pause the page asked for.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (JsAudioHelper entry : audioMap.values()) {
            JsAudioHelper helper = entry;
            if (!helper.isPaused()) {
                helper.pause();
                // This flag is what makes onResume restart only this helper.
                helper.isAppInterruptVideoPlay = true;
            }
        }
    }

    /**
     * Restarts a helper only when it is still paused and its flag is set, then clears the flag. A
     * helper the page paused itself stays paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (JsAudioHelper entry : audioMap.values()) {
            JsAudioHelper helper = entry;
            if (helper.isPaused() && helper.isAppInterruptVideoPlay) {
                helper.play("");
                helper.isAppInterruptVideoPlay = false;
            }
        }
    }

    @JavascriptInterface
    public void operateBackgroundAudio(String json) {
        // Only the JSON itself is checked here; an operation request needs no title, singer or
        // src, only its operationType.
        if (!JsApiManager.checkedJson(json)) {
            webView.loadJs(BaseApiManager.getCallback(json),
                    BaseApiManager.getErrorJson(5, "参数不合法"), "null");
            return;
        }
        // The checkedJson test above has already passed, so myBean is assumed to be non-null from
        // here on.
        JsOperteBackgroundAudioBean myBean = gson.fromJson(json, JsOperteBackgroundAudioBean.class);
        JsOperteBackgroundAudioBean.DataBean data = myBean.data;

        if (null == data || TextUtils.isEmpty(data.operationType)) {
            webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(5, "operationType参数不能为空"),
                    "null");
            return;
        }
        // Until setBackgroundAudioState has created the helper, a valid request stops here with no
        // callback.
        if (null == backgroundAudioHelper) {
            return;
        }
        backgroundAudioHelper.setData(myBean.data, myBean.callback, webView);
    }

    @JavascriptInterface
    public void operateInnerAudio(String json) {
        LogUtils.d(json);
        if (JsApiManager.checkedJson(json)) {
            JsOperateInnerAudioBean myBean = gson.fromJson(json, JsOperateInnerAudioBean.class);
            JsOperateInnerAudioBean.DataBean data = myBean.data;
            if (null == data || TextUtils.isEmpty(data.identifier)
                    || TextUtils.isEmpty(data.operationType)) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                                "identifier或者operationType为空"), "null");
                return;
            }
            // A missing helper gives error 6, the same code that getInnerAudioState and
            // setInnerAudioState use.
            JsAudioHelper helper = audioMap.get(data.identifier);
            if (null == helper) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(6,
                        "没有找到identifier对应的Audio"), "null");
                return;
            }
            // The helper runs the operation and answers the callback itself. This method only
            // keeps the map in step with it.
            helper.invokeMethod(data, myBean.callback);
            //销毁特别处理（destroy已停止播放）
            if (data.operationType.equals("destroy")) {
                audioMap.remove(data.identifier);
                LogUtils.d("已经销毁：id=" + data.identifier);
            }
        }
    }

    /**
     * Errors go out in this order: missing operationType (2), empty id (2), unknown container (5).
     * Only then does the operation run.
     */
    @JavascriptInterface
    public void operateMediaContainer(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsOperateMediaContainerBean myBean = gson.fromJson(json, JsOperateMediaContainerBean.class);
            JsOperateMediaContainerBean.Data data = myBean.data;
            if (null == data || TextUtils.isEmpty(data.operationType)) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                        "operationType不能为空"), "null");
                return;
            }
            String id = myBean.data.id;
            if (TextUtils.isEmpty(id)) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                        "id不能为空"), "null");
                return;
            }
            JsExtractDataSourceHelper helper = createMediaContainerMap.get(id);
            if (null == helper) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(5,
                        "请先创建createMediaContainer"), "null");
                return;
            }
            // An operationType outside these five cases matches no branch, so nothing runs and no
            // callback is sent.
            switch (myBean.data.operationType) {
                case "addTrack":
                    helper.addTrack(myBean.data, myBean.callback);
                    break;
                case "removeTrack":
                    helper.removeTrack(myBean.data, myBean.callback);
                    break;
                case "export":
                    helper.export(myBean.data, myBean.callback);
                    break;
                case "extractDataSource":
                    helper.extractDataSource(myBean.data, myBean.callback);
                    break;
                // Removes the map entry and replies success. Any later call with this id gets
                // error 5.
                case "destroy":
                    createMediaContainerMap.remove(id);
                    webView.loadJs(myBean.callback, "null", "{\"success\":true}");
                    break;
            }
        }
    }

    /**
     * Every valid request goes to the single shared recordHelper. It is created here on first use
     * and chooses the action from data.operationType.
     */
    @JavascriptInterface
    public void operateRecorder(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsOperateRecordBean myBean = gson.fromJson(json, JsOperateRecordBean.class);
            JsOperateRecordBean.DataBean data = myBean.data;
            if (null == data || TextUtils.isEmpty(data.operationType)) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(5,
                        "operationType参数不合要求"), "null");
                return;
            }
            if (null == recordHelper) {
                recordHelper = new JsOperateRecordHelper(activity, webView);
            }
            recordHelper.go(myBean.data, myBean.callback);
        }
    }

    @JavascriptInterface
    public void operateVideoDecoder(String json) {
        // Invalid JSON returns at once with no callback, unlike operateBackgroundAudio, which
        // reports error 5.
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsOperateVideoDecoderBean myBean = gson.fromJson(json, JsOperateVideoDecoderBean.class);
        if (null == myBean.data || TextUtils.isEmpty(myBean.data.operationType)) {
            webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                    "operationType为空"), "null");
            return;
        }
        if (TextUtils.isEmpty(myBean.data.id)) {
            webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                    "id为空"), "null");
            return;
        }
        // An unknown id gets error 2 here, where the audio calls use 6 for the same case.
        VideoDecoder decoder = videoDecoderMap.get(myBean.data.id);
        if (null == decoder) {
            webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                    "没有找到id对应的createVideoDecoder"), "null");
            return;
        }
        // An operationType outside these cases does nothing and sends no callback.
        switch (myBean.data.operationType) {
            case "on":
                // Saves the callback on the decoder for later use and sends no reply now. "off"
                // clears it again.
                decoder.onCallback = myBean.callback;
                break;
            case "off":
                decoder.onCallback = null;
                break;
            case "start":
                String source = myBean.data.source;
                if (TextUtils.isEmpty(source)) {
                    webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                            "source为空"), "null");
                } else {
                    if (source.startsWith("http") || FileUtils.fileIsExists(source)) {
                        decoder.start(myBean.data.source);
                        webView.loadJs(myBean.callback, "null", "{\"success\":true}");
                    } else
                        webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                                "source路径不存在"), "null");
                }
                break;
            case "stop":
                decoder.stop();
                webView.loadJs(myBean.callback, "null", "{\"success\":true}");
                break;
            case "seek":
                // Negative positions are rejected; the value then goes to Long.parseLong, so it must
                // also parse as a long.
                if (TextUtils.isEmpty(myBean.data.position) || StringUtils.getInteger(myBean.data.position) < 0) {
                    webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2,
                            "position不合法"), "null");
                    return;
                }
                decoder.seek(Long.parseLong(myBean.data.position));
                webView.loadJs(myBean.callback, "null", "{\"success\":true}");
                break;
            case "getFrameData":
                // Only the callback is stored, with no reply now. Each "getFrameData" call
                // replaces the previous callback.
                decoder.getFrameDataCallback = myBean.callback;
                break;
            // Releases the decoder before dropping its entry, so the same id then fails the lookup
            // above.
            case "remove":
                decoder.release();
                videoDecoderMap.remove(myBean.data.id);
                webView.loadJs(myBean.callback, "null", "{\"success\":true}");
                break;
        }
    }

    /**
     * Invalid JSON, or an empty title, singer or src, ends the call with no callback. The first
     * valid call creates the shared helper.
     */
    @JavascriptInterface
    public void setBackgroundAudioState(String json) {
        if (checkedBackgroundAudio(json)) {
            if (null == backgroundAudioHelper) {
                backgroundAudioHelper = new JsBackgroundAudioHelper(activity);
            }
            backgroundAudioHelper.setBackgroundAudioState(json, webView);
        }
    }

    @JavascriptInterface
    public void setInnerAudioOption(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsSetInnerAudioOptionBean myBean = gson.fromJson(json, JsSetInnerAudioOptionBean.class);
            if (null != myBean.data) {
                // A static call, so the option is set on the JsAudioHelper class rather than on
                // one audio id.
                JsAudioHelper.setInnerAudioOption(myBean.data);
            }
            // Success is reported even when data was absent and nothing was set.
            webView.loadJs(myBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * error code：6
     */
    @JavascriptInterface
    public void setInnerAudioState(String json) {
        // The id checks match getInnerAudioState, but this method answers through the callback. An
        // empty identifier gives error 2 and an unknown one gives error 6.
        if (JsApiManager.checkedJson(json)) {
            JsInnerAudioContextBean myBean = gson.fromJson(json, JsInnerAudioContextBean.class);
            if (null == myBean.data || TextUtils.isEmpty(myBean.data.identifier)) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(2, "identifier为空"),
                        "null");
                return;
            }
            JsAudioHelper helper = audioMap.get(myBean.data.identifier);
            if (null == helper) {
                webView.loadJs(myBean.callback, BaseApiManager.getErrorJson(6, "没有找到identifier对应的Audio"),
                        "null");
                return;
            }
            helper.setInnerAudioState(myBean.data, myBean.callback);
        }
    }
}
