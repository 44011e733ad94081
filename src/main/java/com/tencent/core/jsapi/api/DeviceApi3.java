/*
 * Bridges web page JavaScript calls to Android device features: contacts, Wi-Fi, phone calls,
 * network and battery status, screen brightness, vibration, keyboard height, clipboard, calendar,
 * screen capture and memory warnings, plus random bytes. Almost every entry point first rejects
 * input that JsApiManager.checkedJson refuses, then parses the JSON with gson into a bean or pulls
 * out the callback name. It answers through webView.loadJs(callback, error, result), where a
 * failure fills the error slot with "null" as the result and a success does the reverse. Wi-Fi and
 * network listeners share one lazily created JsWifiHelper, and the keyboard and screenshot
 * listeners are kept in fields so their off methods can remove them.
 */
package com.tencent.core.jsapi.api;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.listener.ApponLowMemoryListener;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.util.DeviceUtils;
import com.tencent.base.util.KeyboardUtils;
import com.tencent.base.util.NetWorkUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsAddPhoneCalendarBean;
import com.tencent.core.bean.jsbean.JsAddPhoneContactBean;
import com.tencent.core.bean.jsbean.JsClipboardDataBean;
import com.tencent.core.bean.jsbean.JsConnectWifiBean;
import com.tencent.core.bean.jsbean.JsGetRandomValuesBean;
import com.tencent.core.bean.jsbean.JsPhoneBean;
import com.tencent.core.bean.jsbean.JsScanCodeBean;
import com.tencent.core.bean.jsbean.JsScreenBean;
import com.tencent.core.bean.jsbean.JsVibrateShortBean;
import com.tencent.core.helper.JsAddPhoneContactHelper;
import com.tencent.core.helper.JsScreenShortListenerHelper;
import com.tencent.core.helper.JsWifiHelper;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.jsapi.JsConstant;
import com.tencent.core.listener.WifiAutoConnectListener;
import com.tencent.core.listener.impl.KeyboardListener;
import com.tencent.core.receiver.WifiReceiver;
import com.tencent.core.util.AccessibilityUtils;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.util.CalendarUtils;
import com.tencent.core.util.JumpUtils;
import com.tencent.core.util.WifiUtils;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 设备类
 *
 */
public class DeviceApi3 extends DeviceApi2 {
    /**
     * The most recent listener made by onKeyboardHeightChange, and the one offKeyboardHeightChange
     * removes; onDestroy clears the reference.
     */
    private KeyboardListener keyboardListener;
    /**
     * Only the latest screenshot listener is held here, so a second onUserCaptureScreen call
     * replaces the reference and offUserCaptureScreen unregisters just that one.
     */
    private JsScreenShortListenerHelper screenShotListener;
    /**
     * Created on first use by getJsWifiHelper so that every Wi-Fi and network on/off pair works on
     * the same instance.
     */
    private JsWifiHelper jsWifiHelper;
    /**
     * Last keyboard height sent to the page. It starts at -1, which no real event matches, so the
     * first open or close is always reported; later events with the same height are not.
     */
    public int height = -1;

    public DeviceApi3(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 获取wifi帮助类
     *
     * @return
     */
    private JsWifiHelper getJsWifiHelper() {
        // Lazy creation: the first Wi-Fi call builds the helper and every later call reuses it.
        if (jsWifiHelper == null) {
            jsWifiHelper = new JsWifiHelper(activity, webView);
        }
        return jsWifiHelper;
    }

    /**
     * 添加手机联系人
     *
     * @param json
     */
    @JavascriptInterface
    public void addPhoneContact(String json) {
        // Invalid JSON ends the call silently, without invoking any callback.
        if (!JsApiManager.checkedJson(json)) {
            return;
        }

        // Validation and the actual insert are left to JsAddPhoneContactHelper, which also
        // receives the webView so it can reply to the page itself.
        final JsAddPhoneContactBean bean = gson.fromJson(json, JsAddPhoneContactBean.class);
        JsAddPhoneContactHelper helper = new JsAddPhoneContactHelper(bean);
        helper.addPhoneContact(activity, webView);
    }

    /**
     * 选择联系人
     *
     * @param json
     */
    @JavascriptInterface
    public void chooseContact(final String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        //需要的权限
        String[] permission = new String[]{Manifest.permission.READ_CONTACTS};
        // The contact picker opens only after READ_CONTACTS is granted. If it is refused, the page
        // gets error code 9 instead.
        PermissionManager.getInstance().checkPermission(activity, permission, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                //保存回调，跳转联系人选择页面
                String callback = BaseApiManager.getCallback(json);
                // The callback is kept in a shared JsConstant field because the picked contact
                // comes back later through the activity result with request code 4, not through
                // this method.
                JsConstant.chooseContact = callback;
                //结果通过 onActivityResult() 返回
                Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                activity.startActivityForResult(it, 4);
            }

            @Override
            public void refuse() {
                //没有权限
                String callback = BaseApiManager.getCallback(json);
                webView.loadJs(callback, BaseApiManager.getErrorJson(9, "没有授权"), "null");
            }
        });
    }

    /**
     * 通过 SSID 密码 链接WiFi
     *
     * @param json
     */
    @JavascriptInterface
    public void connectWifi(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        final JsConnectWifiBean bean = gson.fromJson(json, JsConnectWifiBean.class);
        final JsConnectWifiBean.DataBean data = bean.data;
        // Both SSID and password must be non-empty, and a null data object is caught first so the
        // later field reads cannot fail. BSSID and maunal are passed on without checks.
        if (data == null || TextUtils.isEmpty(data.SSID) || TextUtils.isEmpty(bean.data.password)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "SSID/password不能为空"), "null");
            return;
        }
        // The result arrives asynchronously through the listener. A failure replies with error
        // code 2, and a success replies with the helper's Wi-Fi JSON.
        WifiUtils.connectWifi(activity, data.SSID, data.BSSID, data.password, data.maunal, new WifiAutoConnectListener() {
            @Override
            public void onFailure() {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "尝试链接失败"), "null");
            }

            @Override
            public void onSuccess() {
                // the call's own success: onWifiConnected hears the connection from WifiReceiver
                String wifiJson = getJsWifiHelper().getWifiJson(null);
                webView.loadJs(bean.callback, "null", wifiJson);
            }
        });
    }

    /**
     * 打开WiFi
     */
    @JavascriptInterface
    public void startWifi(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // Success is sent before WifiUtils.openWifi runs, so it only confirms that the request was
        // accepted, not that Wi-Fi actually came on.
        webView.loadJs(callback, "null", "{\"success\":true}");
        WifiUtils.openWifi(activity);
    }

    /**
     * 关闭WiFi
     *
     * @param json
     */
    @JavascriptInterface
    public void stopWifi(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // As in startWifi, the reply goes out before WifiUtils.closeWifi and does not reflect its
        // outcome.
        webView.loadJs(callback, "null", "{\"success\":true}");
        WifiUtils.closeWifi(activity);
    }

    /**
     * 获取已连接的WIFI
     *
     * @param json
     */
    @JavascriptInterface
    public void getConnectedWifi(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // The helper gets the callback name and answers the page itself.
        getJsWifiHelper().getConnectedWifi(callback);
    }

    /**
     * 获取Wi-Fi列表
     *
     * @param json
     */
    @JavascriptInterface
    public void getWifiList(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // The immediate reply only acknowledges the request; it carries no list. Results go to
        // whatever onGetWifiList registered with the same helper.
        getJsWifiHelper().getWifiList(activity);
        webView.loadJs(BaseApiManager.getCallback(json), "null", "{\"success\":true}");
    }

    /**
     * 监听Wi-Fi获取列表事件
     *
     * @param json
     */
    @JavascriptInterface
    public void onGetWifiList(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Registers the callback with the shared helper; offGetWifiList removes it from that same
        // instance.
        getJsWifiHelper().onGetWifiList(BaseApiManager.getCallback(json));
    }

    /**
     * 监听 Wi-Fi链接状态改变事件
     *
     * @param json
     */
    @JavascriptInterface
    public void onWifiConnected(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // This listener hears connection changes through the helper, separately from the one-time
        // reply connectWifi sends.
        getJsWifiHelper().onWifiConnected(BaseApiManager.getCallback(json));
    }

    /**
     * 取消监听 Wi-Fi链接状态改变事件
     *
     * @param json
     */
    @JavascriptInterface
    public void offWifiConnected(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Unlike the on methods, there is no callback, so nothing is sent back to the page.
        getJsWifiHelper().offWifiConnected();
    }

    /**
     * 取消监听Wi-Fi获取列表事件
     */
    @JavascriptInterface
    public void offGetWifiList(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getJsWifiHelper().offGetWifiList();
    }

    /**
     * 取消监听Wi-Fi获取列表事件（无参数）
     */
    @JavascriptInterface
    public void offGetWifiList() {
        // Overload with no parameter, so the page can unsubscribe without passing a JSON argument;
        // it skips the JSON check altogether.
        getJsWifiHelper().offGetWifiList();
    }

    /**
     * 取消监听 Wi-Fi链接状态改变事件（无参数）
     */
    @JavascriptInterface
    public void offWifiConnected() {
        // Parameterless twin of offWifiConnected(String), with the same effect and no JSON check.
        getJsWifiHelper().offWifiConnected();
    }

    /**
     * 拨打电话
     *
     * @param json
     */
    @JavascriptInterface
    public void makePhoneCall(final String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        final JsPhoneBean bean = gson.fromJson(json, JsPhoneBean.class);
        JsPhoneBean.DataBean data = bean.data;
        // A missing data object and an empty phoneNumber give the same error code 2 and message.
        if (data == null) {
            webView.loadJs(BaseApiManager.getCallback(json), BaseApiManager.getErrorJson(2, "phoneNumber为空"), "null");
            return;
        }
        if (TextUtils.isEmpty(data.phoneNumber)) {
            webView.loadJs(BaseApiManager.getCallback(json), BaseApiManager.getErrorJson(2, "phoneNumber为空"), "null");
            return;
        }
        // Dashes are removed only for the digit check. For example "010-1234" is tested as
        // "0101234", but the original string with its dashes is what goes to jumpCall. Anything
        // else non-numeric gets code 4.
        if (!StringUtils.isNumber(bean.data.phoneNumber.replace("-", ""))) {
            webView.loadJs(BaseApiManager.getCallback(json), BaseApiManager.getErrorJson(4, "phoneNumber需要为number类型"), "null");
            return;
        }
        JumpUtils.jumpCall(activity, bean.data.phoneNumber);
        // The success reply uses bean.callback, while the error replies above read the callback
        // with BaseApiManager.getCallback(json).
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    /**
     * 获取设备当前网络类型(这里还有信号质量 信号强度，都通过这个api反馈)
     *
     * @param json
     */
    @JavascriptInterface
    public void getNetworkType(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        final JsonObject jsonObject = new JsonObject();
        // When there is no connection, the page gets networkType "none" and signalStrength -1
        // right away, with no permission request.
        if (!NetWorkUtils.isNetworkConnected(activity)) {
            jsonObject.addProperty("networkType", "none");
            jsonObject.addProperty("signalStrength", -1);
            webView.loadJs(BaseApiManager.getCallback(json), "null", jsonObject.toString());
        } else {
            //检查权限
            String[] permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // ACCESS_FINE_LOCATION decides only whether a real signal strength is reported. The
            // network type is returned either way.
            PermissionManager.getInstance().checkPermission(activity, permission, new PermissionManager.PermissionListener() {

                @Override
                public void accept() {
                    //接受权限
                    String networkType = NetWorkUtils.isNetworkConnected(activity) ? NetWorkUtils.getNetworkType(activity) : "none";
                    jsonObject.addProperty("networkType", networkType);
                    jsonObject.addProperty("signalStrength", NetWorkUtils.getSignalStrength(activity));
                    webView.loadJs(BaseApiManager.getCallback(json), "null", jsonObject.toString());
                }

                @Override
                public void refuse() {
                    //拒绝权限
                    String networkType = NetWorkUtils.isNetworkConnected(activity) ? NetWorkUtils.getNetworkType(activity) : "none";
                    jsonObject.addProperty("networkType", networkType);
                    // When permission is refused, the type is still reported, but signalStrength
                    // falls back to the same -1 used for no network.
                    jsonObject.addProperty("signalStrength", -1);
                    webView.loadJs(BaseApiManager.getCallback(json), "null", jsonObject.toString());
                }
            });
        }
    }

    /**
     * 获取设备当前电量和充电状态 level
     *
     * @param json
     */
    @JavascriptInterface
    public void getBatteryInfo(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // The level is stored as a JSON string rather than a number, so the page sees for example
        // "level":"80".
        String level = String.valueOf(DeviceUtils.getLevel(activity));
        boolean charging = DeviceUtils.isCharging(activity);
        JsonObject object = new JsonObject();
        object.addProperty("level", level);
        object.addProperty("isCharging", charging);
        webView.loadJs(BaseApiManager.getCallback(json), "null", object.toString());
    }

    /**
     * 获取设备当前电量和充电状态 level 同步
     */
    @JavascriptInterface
    public String getBatteryInfoSync(String json) {
        // Synchronous variant: it returns the JSON straight to the JavaScript caller, ignores its
        // argument and skips the checkedJson check.
        String level = String.valueOf(DeviceUtils.getLevel(activity));
        boolean charging = DeviceUtils.isCharging(activity);
        JsonObject object = new JsonObject();
        object.addProperty("level", level);
        object.addProperty("isCharging", charging);
        return object.toString();
    }

    /**
     * 设置屏幕亮度
     *
     * @param json
     */
    @JavascriptInterface
    public void setScreenBrightness(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsScreenBean bean = gson.fromJson(json, JsScreenBean.class);
        // The value must lie in 0 to 1 inclusive. For example "0.5" is applied, while "1.2" gets
        // error code 5. NaN also fails, because every comparison with NaN is false.
        float aFloat = StringUtils.getFlote(bean.data.value);
        if (!(aFloat >= 0 && aFloat <= 1)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "value 不符合要求"), "null");
            return;
        }
        DeviceUtils.setScreenBrightness(activity, aFloat);
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    /**
     * 获取屏幕亮度
     *
     * @param json
     */
    @JavascriptInterface
    public void getScreenBrightness(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        ArrayMap map = new ArrayMap<>(1);
        // gson turns the one-entry map into {"value":...}, holding whatever number DeviceUtils
        // returns.
        map.put("value", DeviceUtils.getScreenBrightness(activity));
        webView.loadJs(callback, "null", gson.toJson(map));
    }

    /**
     * 设置是否保持常亮状态。仅在当前应用生效，离开应用后设置失效
     *
     * @param json
     */
    @JavascriptInterface
    public void setKeepScreenOn(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsScreenBean bean = gson.fromJson(json, JsScreenBean.class);
        if (TextUtils.isEmpty(bean.data.keepScreenOn)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "keepScreenOn不能为空"), "null");
            return;
        }
        // Only the exact lowercase strings "true" and "false" are accepted, because equals is
        // case-sensitive, so "TRUE" gets error code 5.
        if (!bean.data.keepScreenOn.equals("true") && !bean.data.keepScreenOn.equals("false")) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "keepScreenOn需要为boolean类型"), "null");
            return;
        }
        boolean aboolean = StringUtils.getBoolean(bean.data.keepScreenOn);
        // The flag is set on this activity's decor view, so it applies only while that window is
        // shown.
        activity.getWindow().getDecorView().setKeepScreenOn(aboolean);
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    /**
     * 使手机发生较短时间的振动，150 ms 后取消
     *
     * @param json
     */
    @JavascriptInterface
    public void vibrateShort(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsVibrateShortBean bean = gson.fromJson(json, JsVibrateShortBean.class);
        if (TextUtils.isEmpty(bean.data.type)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(4, "type不能为空"), "null");
            return;
        }
        // Defaults for any type other than "light" or "heavy". The type is only checked for being
        // non-empty, so an unknown value such as "medium" also uses 80/120.
        int vibrate1 = 80;
        int vibrate2 = 120;
        if (bean.data.type.equals("light")) {
            vibrate1 = 60;
            vibrate2 = 140;
        } else if (bean.data.type.equals("heavy")) {
            vibrate1 = 100;
            vibrate2 = 100;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            // In a Vibrator pattern the first value is a delay before turning on, and the values
            // then alternate between off and on. With the default 80/120, the motor starts at 80
            // ms and runs until the cancel at 150 ms, giving 70 ms of vibration. "light" gives 60
            // + 90 ms and "heavy" gives 100 + 50 ms.
            long[] pattern = new long[]{vibrate1, vibrate2, vibrate1, vibrate2}; // 停止 开启 停止 开启
            // Index 2 makes the pattern loop, so the vibration would not end by itself; the
            // delayed cancel below is what stops it.
            vibrator.vibrate(pattern, 2);  //从下标2开始重复，-1 为不重复
            webView.loadJs(bean.callback, "null", "{\"success\":true}");
            final Vibrator finalVibrator = vibrator;
            // The cancel is posted to the main-thread handler 150 ms later. Success has already
            // been reported before the vibration finishes.
            ApplicationUtils.getMainHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalVibrator.cancel();
                }
            }, 150);
        } else {
            // Code 8 is sent when the device has no vibrator.
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(8, "设备不支持"), "null");
        }
    }

    /**
     * 使手机发生较长时间的振动（400 ms）
     *
     * @param json
     */
    @JavascriptInterface
    public void vibrateLong(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            // A single 400 ms pulse stops by itself, so unlike vibrateShort no cancel is
            // scheduled.
            vibrator.vibrate(400);
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            webView.loadJs(callback, BaseApiManager.getErrorJson(8, "设备不支持"), "null");
        }
    }

    /**
     * 获取本机局域网IP地址
     *
     * @param json
     */
    @JavascriptInterface
    public void getLocalIPAddress(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String localIpAddress = NetWorkUtils.getLocalIpAddress(activity);
        JsonObject jsonObject = new JsonObject();
        // Even when no address is found, the reply goes through the success slot. The failure
        // shows only as a non-empty errMsg and an empty localip.
        if (TextUtils.isEmpty(localIpAddress)) {
            jsonObject.addProperty("errMsg", "获取错误");
            jsonObject.addProperty("localip", "");
        } else {
            jsonObject.addProperty("errMsg", "");
            jsonObject.addProperty("localip", localIpAddress);
        }
        webView.loadJs(BaseApiManager.getCallback(json), "null", gson.toJson(jsonObject));
    }

    /**
     * 扫码
     *
     * @param json
     */
    @JavascriptInterface
    public void scanCode(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsScanCodeBean jsScanCodeBean = gson.fromJson(json, JsScanCodeBean.class);
        // Called with the SCANCODE key before the scanner opens, and its return value is ignored.
        // The scan result does not come back through this method.
        JsApiManager.getCallback(JsApiManager.SCANCODE, json);
        // Camera-only mode is used only when onlyFromCamera is exactly the string "true". A
        // missing data object, an empty value or any other string all allow other sources.
        boolean onlyFromCamera = (jsScanCodeBean.data != null && !TextUtils.isEmpty(jsScanCodeBean.data.onlyFromCamera) && jsScanCodeBean.data.onlyFromCamera.equals("true"));
        JumpUtils.jumpQrCapture(activity, onlyFromCamera);
    }

    /**
     * 监听用户主动截屏事件。用户使用系统截屏按键截屏时触发此事件
     *
     * @param json
     */
    @JavascriptInterface
    public void onUserCaptureScreen(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // When the app is in the background, registration is skipped with no reply, so the page
        // cannot tell that nothing was registered.
        if (!ApplicationUtils.isAppForeground()) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        screenShotListener = new JsScreenShortListenerHelper(webView, activity, callback);
        screenShotListener.registerScreenShortListener();
    }

    /**
     * 取消监听用户主动截屏事件
     *
     * @param json
     */
    @JavascriptInterface
    public void offUserCaptureScreen(String json) {
        // No JSON check and no reply. The call does nothing if onUserCaptureScreen never
        // registered a listener.
        if (screenShotListener != null) {
            screenShotListener.unRegisterScreenShortListener();
        }
    }

    @Override
    public void onDestroy() {
        // The parent's teardown runs first, then this class's keyboard reference is cleared and
        // the Wi-Fi receiver is unregistered.
        super.onDestroy();
        if (keyboardListener != null) {
            keyboardListener = null;
        }
        // getJsWifiHelper creates the helper if no Wi-Fi call ever ran, and in that case the
        // receiver check below decides whether anything is unregistered.
        WifiReceiver wifiReceiver = getJsWifiHelper().getWifiReceiver();
        if (wifiReceiver != null) {
            activity.unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * 键盘高度变化
     *
     * @param
     */
    @JavascriptInterface
    public void onKeyboardHeightChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // Each call builds a new listener and overwrites the field, while the height field stays
        // shared across these registrations.
        keyboardListener = new KeyboardListener(activity);
        keyboardListener.setOnKeyboardListener(new KeyboardListener.OnKeyboardListener() {
            @Override
            public void onKeyboardClose() {
                // A close is reported once as height "0"; repeated close events are ignored until
                // an open changes the height.
                if (height != 0) {
                    height = 0;
                    webView.loadJs(callback, "null", "{\"height\":\"" + height + "\"}");
                }
            }

            @Override
            public void onKeyboardOpened(int keyboardHeight) {
                if (height != keyboardHeight) {
                    height = keyboardHeight;
                    // The height goes out as a quoted string, for example {"height":"350"}, not as
                    // a JSON number.
                    webView.loadJs(callback, "null", "{\"height\":\"" + height + "\"}");
                }
            }
        });
    }

    @JavascriptInterface
    public void offKeyboardHeightChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        if (keyboardListener != null) {
            // Success is replied even when no listener was ever registered.
            keyboardListener.removeGlobalLayoutListener();
        }
        webView.loadJs(BaseApiManager.getCallback(json), "null", "{\"success\":true}");
    }

    /**
     * 隐藏键盘
     *
     * @param
     */
    @JavascriptInterface
    public void hideKeyboard(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        boolean success = KeyboardUtils.hideKeyboardIsActive(webView);
        if (success) {
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            // A failed hide is reported with error code -1.
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "隐藏失败"), "null");
        }
    }

    /**
     * 监听内存不足告警事件
     *
     * @param
     */
    @JavascriptInterface
    public void onMemoryWarning(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // The callback is kept in a shared JsConstant field and read each time a trim event fires,
        // so a later onMemoryWarning call redirects events to the new callback.
        JsConstant.onMemoryWarningCallBack = callback;
        activity.setLowMemoryListener(new ApponLowMemoryListener() {
            @Override
            public void onLowMemory() {

            }

            @Override
            public void sonTrimMemory(int level) {
                String result = "{\"level\":15}";
                // Levels 5 and 10 are passed through as they are, and every other trim level is
                // reported as 15. For example a level of 20 is sent as {"level":15}.
                if (level == 5) {
                    result = "{\"level\":5}";
                } else if (level == 10) {
                    result = "{\"level\":10}";
                }
                webView.loadJs(JsConstant.onMemoryWarningCallBack, "null", result);
            }
        });
    }

    @JavascriptInterface
    public void offMemoryWarning(String json) {
        // Only the stored callback is cleared; the activity listener stays set, so later trim
        // events call loadJs with a null callback. There is no JSON check and no reply.
        JsConstant.onMemoryWarningCallBack = null;
    }

    /**
     * 开始监听网络状态变化事件
     *
     * @param json
     */
    @JavascriptInterface
    public void onNetworkStatusChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        // Registered on the same shared helper as the Wi-Fi listeners, so offNetworkStatusChange
        // acts on that instance.
        getJsWifiHelper().onNetworkStatusChange(BaseApiManager.getCallback(json));
    }

    /**
     * 取消监听网络状态变化
     *
     * @param json
     */
    @JavascriptInterface
    public void offNetworkStatusChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        getJsWifiHelper().offNetworkStatusChange();
    }

    /**
     * 设置剪贴板内容
     *
     * @param json
     */
    @JavascriptInterface
    public void setClipboardData(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsClipboardDataBean bean = gson.fromJson(json, JsClipboardDataBean.class);
        // A null data object or empty text gets error code 2, so the clipboard cannot be cleared
        // through this call.
        if (bean.data == null || TextUtils.isEmpty(bean.data.data)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "data为空"), "null");
            return;
        }
        DeviceUtils.setClipboardData(activity, bean.data.data);
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    /**
     * 获取剪贴板内容
     *
     * @param json
     */
    @JavascriptInterface
    public void getClipboardData(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String s = DeviceUtils.getClipboardData(activity);
        // The clipboard text is wrapped by getResJson under the key "data" before it is sent.
        webView.loadJs(BaseApiManager.getCallback(json), "null", BaseApiManager.getResJson("data", s));
    }


    /**
     * 添加日历事件
     *
     * @param json
     */
    @JavascriptInterface
    public void addPhoneCalendar(final String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        final JsAddPhoneCalendarBean bean = gson.fromJson(json, JsAddPhoneCalendarBean.class);
        JsAddPhoneCalendarBean.DataBean dataBean = bean.data;
        // title and startTime are required (error code 1), and startTime must also be numeric
        // (error code 4). These checks run before any permission prompt, so bad input never
        // triggers a dialog.
        if (TextUtils.isEmpty(dataBean.title) || TextUtils.isEmpty(dataBean.startTime)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(1, "title或者startTime为空"), "null");
            return;
        }
        if (!StringUtils.isNumber(dataBean.startTime)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(4, "startTime必须为number类型"), "null");
            return;
        }
        // Both read and write calendar permission are requested. A refusal gets error code 9 and
        // adds nothing.
        String[] permission = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        PermissionManager.getInstance().checkPermission(activity, permission, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                // 10 位秒级时间戳补齐为毫秒
                String startTime = dataBean.startTime;
                // A 13-digit millisecond value passes through unchanged, while a 10-digit seconds
                // value gains three zeros; for example 1234567890 becomes 1234567890000. Other
                // lengths are used as they are.
                if (startTime.length() == 10) {
                    startTime += "000";
                }
                String endTime = "";
                // A missing or non-numeric endTime leaves endTime as an empty string, which is
                // then handed to StringUtils.getLong.
                if (StringUtils.isNumber(dataBean.endTime)) {
                    endTime = dataBean.endTime;
                    if (endTime.length() == 10) {
                        endTime += "000";
                    }
                }
                // repeatEndTime is padded only when it is numeric and 10 digits long; otherwise
                // the raw value, possibly null, goes to getLong.
                String repeatEndTime = StringUtils.isNumber(dataBean.repeatEndTime) && dataBean.repeatEndTime.length() == 10 ? dataBean.repeatEndTime + "000" : dataBean.repeatEndTime;
                // alarmOffset is converted without any length padding, while allDay, alarm and
                // repeatInterval are passed on exactly as parsed.
                CalendarUtils.addCalendarEvent(activity, dataBean.title, dataBean.description, StringUtils.getLong(startTime), StringUtils.getLong(endTime), dataBean.location, StringUtils.getLong(dataBean.alarmOffset), dataBean.allDay, dataBean.alarm, dataBean.repeatInterval, StringUtils.getLong(repeatEndTime));
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
            }

            @Override
            public void refuse() {
                webView.loadJs(BaseApiManager.getCallback(json), BaseApiManager.getErrorJson(9, "日历权限被拒，无法添加日历"), "null");
            }
        });
    }

    /**
     * 设备是否开启无障碍服务
     *
     * @param json
     */
    @JavascriptInterface
    public void checkIsOpenAccessibility(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        String callback = BaseApiManager.getCallback(json);
        // The answer is always sent through the success slot, as {"open":true} or {"open":false}.
        boolean b = AccessibilityUtils.isAccessibilityEnabled();
        if (b) {
            webView.loadJs(callback, "null", "{\"open\":true}");
        } else {
            webView.loadJs(callback, "null", "{\"open\":false}");
        }
    }

    /**
     * 添加日历事件 重复事件同上, repeating at repeatInterval until repeatEndTime when given
     * @param json
     */
    @JavascriptInterface
    public void addPhoneRepeatCalendar(final String json) {
        // Delegates fully, so the repeat fields are handled by the same path and are also read in
        // addPhoneCalendar's normal calls.
        addPhoneCalendar(json);
    }

    /**
     * 获取选区的文本
     * @param json
     */
    @JavascriptInterface
    public void getSelectedTextRange(String json){

    }

    /**
     * 生成加密安全的随机字节
     * @param json
     */
    @JavascriptInterface
    public void getRandomValues(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        JsGetRandomValuesBean bean = gson.fromJson(json, JsGetRandomValuesBean.class);
        // An empty length gets error code 4 before any conversion is attempted.
        if(TextUtils.isEmpty(bean.data.length)){
            webView.loadJs(bean.callback,BaseApiManager.getErrorJson(4,"length不能为空"), "null");
            return;
        }
        int length = StringUtils.getInteger(bean.data.length);
        // Accepted lengths run from 0 to 1048576 inclusive, and both a negative value and one that
        // is too large get the same message. A length of 0 gives an empty array.
        if(length<0||length>1048576){
            webView.loadJs(bean.callback,BaseApiManager.getErrorJson(4,"length最大不能超过1048576"), "null");
            return;
        }
        byte[] bytes = new byte[length];
        // A new SecureRandom is created for each call.
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(bytes);
        JsonObject jsonObject = new JsonObject();
        // Arrays.toString gives a text list of signed byte values from -128 to 127, for example
        // "[12, -7, 100]", stored as one string under randomValues.
        jsonObject.addProperty("randomValues",Arrays.toString(bytes));
        webView.loadJs(bean.callback,"null",gson.toJson(jsonObject));
    }
}
