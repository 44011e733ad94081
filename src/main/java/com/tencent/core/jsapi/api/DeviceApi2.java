/*
 * Bridges web page calls for motion sensors and NFC card emulation (HCE) to native helpers. Every
 * bridge method first returns quietly when JsApiManager.checkedJson rejects the input; some then
 * parse the JSON with the inherited gson. All sensor calls share one JsSensorHelper created on
 * first use, so the on/off/start/stop calls for a sensor all act on the same helper. NFC calls
 * other than getHCEState only act after startHCE has created nfcHelper; until then nfcAdapter,
 * sendHCEMessage and stopHCE do nothing. The HCE message callback lives in a static JsConstant
 * field, not in this object.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsNfcIsoDepBean;
import com.tencent.core.bean.jsbean.JsSendHCEMessageBean;
import com.tencent.core.bean.jsbean.JsSensorBean;
import com.tencent.core.bean.jsbean.JsStartHCEBean;
import com.tencent.core.helper.JsSensorHelper;
import com.tencent.core.helper.NfcHelper;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.jsapi.JsConstant;
import com.tencent.core.manager.SensorsManager;

/**
 * @descripe 设备 api
 */
public class DeviceApi2 extends DeviceApi1 {

    /**
     * Null until getSensorHelper first runs; reach it only through that method so every sensor
     * call uses the same helper.
     */
    @Nullable
    private JsSensorHelper sensorHelper;
    /**
     * Set only by startHCE and replaced on each startHCE; while it is null, the NFC calls that
     * check it are no-ops.
     */
    private NfcHelper nfcHelper;

    public DeviceApi2(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * Lazily builds the helper on first use from the inherited webView and gson, then returns that
     * same instance on every later call.
     */
    private JsSensorHelper getSensorHelper() {
        if (sensorHelper == null) {
            sensorHelper = new JsSensorHelper(webView, gson);
        }
        return sensorHelper;
    }

    /**
     * 获取设备是否支持NFC功能。
     */
    @JavascriptInterface
    public void getHCEState(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // Uses a throwaway NfcHelper rather than the nfcHelper field, so this works before
        // startHCE; when checkNfc returns false this method sends nothing itself, and checkNfc is
        // handed the callback.
        if (new NfcHelper(activity, webView).checkNfc(callback)) {
            // Arguments are callback, error, data: the literal "null" as error marks success, the
            // same order InvokeApi uses when it passes error and data through.
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 将数据交给已启动的 NFC 处理，需先调用 {@link #startHCE(String)}
     */
    @JavascriptInterface
    public void nfcAdapter(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsNfcIsoDepBean isoDepBean = gson.fromJson(json, JsNfcIsoDepBean.class);
        // Ignored when startHCE has not run or the request has no data object, and the page gets
        // no reply in either case.
        if (nfcHelper != null && isoDepBean.data != null) {
            nfcHelper.nfcAdapter(isoDepBean);
        }
    }

    /**
     * 停止监听加速度数据
     */
    @JavascriptInterface
    public void offAccelerometerChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // A null callback clears the listener that onAccelerometerChange registered; the sensor
        // itself is started and stopped by separate calls.
        getSensorHelper().setOnAccelerometerChange(null);
    }

    /**
     * 取消监听罗盘数据
     */
    @JavascriptInterface
    public void offCompassChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().setOnCompassChange(null);
    }

    /**
     * 取消监听设备方向数据
     */
    @JavascriptInterface
    public void offDeviceMotionChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().setOnDeviceMotionChange(null);
    }

    /**
     * 取消陀螺仪监听
     */
    @JavascriptInterface
    public void offGyroscopeChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().setOnGyroscopeChange(null);
    }

    /**
     * 取消接收IsoDep数据的监听事件。需先调用 {@link #startHCE(String)}
     */
    @JavascriptInterface
    public void offHCEMessage(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Clears a static field, so this drops the HCE listener for every DeviceApi2 instance, not
        // only this one.
        JsConstant.onHCEMessageCallback = null;
    }

    /**
     * 开始监听加速度数据
     */
    @JavascriptInterface
    public void onAccelerometerChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Registers the request's callback on the shared helper; offAccelerometerChange later
        // resets it to null.
        getSensorHelper().setOnAccelerometerChange(BaseApiManager.getCallback(json));
    }

    /**
     * 监听罗盘数据
     */
    @JavascriptInterface
    public void onCompassChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().setOnCompassChange(BaseApiManager.getCallback(json));
    }

    @Override
    public void onDestroy() {
        // Superclass teardown runs first, then the SensorsManager singleton is destroyed; being a
        // singleton, it is shared beyond this object.
        super.onDestroy();

        SensorsManager.getInstance().destroy();
    }

    /**
     * 监听设备方向的变化
     */
    @JavascriptInterface
    public void onDeviceMotionChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().setOnDeviceMotionChange(BaseApiManager.getCallback(json));
    }

    /**
     * 监听陀螺仪数据
     */
    @JavascriptInterface
    public void onGyroscopeChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().setOnGyroscopeChange(BaseApiManager.getCallback(json));
    }

    /**
     * 监听接收IsoDep的事件，需先调用 {@link #startHCE(String)}
     */
    @JavascriptInterface
    public void onHCEMessage(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Stored statically in JsConstant, so a later onHCEMessage from any instance overwrites
        // this callback.
        JsConstant.onHCEMessageCallback = BaseApiManager.getCallback(json);
    }

    /**
     * 发送 apdu 指令
     */
    @JavascriptInterface
    public void sendHCEMessage(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsSendHCEMessageBean messageBean = gson.fromJson(json, JsSendHCEMessageBean.class);
        // Needs a prior startHCE and a non-empty command list under data.data; otherwise nothing
        // is sent and no reply is given.
        if (nfcHelper != null && messageBean.data != null && messageBean.data.data.size() > 0) {
            nfcHelper.sendHCEMessage(messageBean);
        }
    }

    /**
     * 开始监听加速度数据
     */
    @JavascriptInterface
    public void startAccelerometer(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsSensorBean sensorBean = gson.fromJson(json, JsSensorBean.class);
        // Rejects a present but unknown interval: only "game", "ui" and "normal" pass. For example
        // "fast" returns error code 5 to the callback and the sensor is not started.
        if (sensorBean.data != null && !TextUtils.isEmpty(sensorBean.data.interval)
                && !sensorBean.data.interval.equals("game")
                && !sensorBean.data.interval.equals("ui")
                && !sensorBean.data.interval.equals("normal")) {
            webView.loadJs(sensorBean.callback, BaseApiManager.getErrorJson(5, "interval不符合要求"), "null");
            return;
        }
        // A missing data object or an empty interval falls back to "normal"; for example
        // {"data":{}} starts the accelerometer at "normal".
        getSensorHelper().startAccelerometer(sensorBean.data == null || TextUtils.isEmpty(sensorBean.data.interval)
                ? "normal" : sensorBean.data.interval, sensorBean.callback);
    }

    /**
     * 开始监听罗盘数据
     */
    @JavascriptInterface
    public void startCompass(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Takes no interval option; only the callback is passed to the helper.
        getSensorHelper().startCompass(BaseApiManager.getCallback(json));
    }

    /**
     * 开始监听设备方向的变化
     */
    @JavascriptInterface
    public void startDeviceMotionListening(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsSensorBean sensorBean = gson.fromJson(json, JsSensorBean.class);
        // Same interval rules as startAccelerometer, written as default-then-validate: empty
        // becomes "normal", and any other value outside game/ui/normal gets error 5.
        String interval = sensorBean.data == null ? null : sensorBean.data.interval;
        if (TextUtils.isEmpty(interval)) {
            interval = "normal";
        } else if (!interval.equals("game")
                && !interval.equals("ui")
                && !interval.equals("normal")) {
            webView.loadJs(sensorBean.callback, BaseApiManager.getErrorJson(5, "interval不符合要求"), "null");
            return;
        }
        getSensorHelper().startDeviceMotionListening(interval, sensorBean.callback);
    }

    /**
     * 开始监听陀螺仪数据
     */
    @JavascriptInterface
    public void startGyroscope(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsSensorBean sensorBean = gson.fromJson(json, JsSensorBean.class);
        // Interval handling matches startDeviceMotionListening, so an empty value also means
        // "normal".
        String interval = sensorBean.data == null ? null : sensorBean.data.interval;
        if (TextUtils.isEmpty(interval)) {
            interval = "normal";
        } else if (!interval.equals("game")
                && !interval.equals("ui")
                && !interval.equals("normal")) {
            webView.loadJs(sensorBean.callback, BaseApiManager.getErrorJson(5, "interval不符合要求"), "null");
            return;
        }
        getSensorHelper().startGyroscope(interval, sensorBean.callback);
    }

    /**
     * 开始接收 IsoDep 事件
     */
    @JavascriptInterface
    public void startHCE(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Replaces any earlier helper, which stops hearing tags and readers; later NFC calls all go
        // to this new instance.
        if (nfcHelper != null) {
            // Unregistering before onDestroy keeps lifecycle events from reaching the old helper
            // after it has been torn down.
            activity.getLifecycle().removeObserver(nfcHelper);
            nfcHelper.onDestroy();
        }
        nfcHelper = new NfcHelper(activity, webView);
        // Registering as a lifecycle observer lets the activity's lifecycle events reach the new
        // helper.
        activity.getLifecycle().addObserver(nfcHelper);
        // The request is parsed only after the old helper is gone, so startHCE always runs on a
        // fresh helper with these options.
        JsStartHCEBean hceBean = gson.fromJson(json, JsStartHCEBean.class);
        nfcHelper.startHCE(hceBean);
    }

    /**
     * 停止监听加速度数据
     */
    @JavascriptInterface
    public void stopAccelerometer(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Hands the whole request JSON to the helper rather than an extracted callback;
        // stopGyroscope instead passes only the callback.
        getSensorHelper().stopAccelerometer(json);
    }

    /**
     * 停止罗盘数据
     */
    @JavascriptInterface
    public void stopCompass(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().stopCompass(json);
    }

    /**
     * 停止监听设备方向的变化
     */
    @JavascriptInterface
    public void stopDeviceMotionListening(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().stopDeviceMotionListening(json);
    }

    /**
     * 停止监听陀螺仪数据
     */
    @JavascriptInterface
    public void stopGyroscope(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getSensorHelper().stopGyroscope(BaseApiManager.getCallback(json));
    }

    /**
     * 停止 IsoDep 事件接收
     */
    @JavascriptInterface
    public void stopHCE(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // Without a prior startHCE there is nothing to stop, and the callback is never answered.
        if (nfcHelper != null) {
            nfcHelper.stopHCE(callback);
        }
    }
}
