/*
 * Serves the web page's Wi-Fi calls: reading the current connection, listing nearby networks, and
 * subscribing to network-status changes and Wi-Fi connections. A WifiReceiver is registered on the
 * activity at construction and shared by the subscriptions. Each on* method stores the page's
 * callback name in a field and each off* method clears it; the listeners read that field when an
 * event arrives. Listing nearby networks first makes sure GPS is on, then asks for location and
 * Wi-Fi state permissions before reading the scan results.
 */
package com.tencent.core.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.util.GPSUtils;
import com.tencent.base.util.NetWorkUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.R;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.bean.jsbean.JsCreateonGetWifiListBean;
import com.tencent.core.listener.NetWorkStatusListener;
import com.tencent.core.listener.WifiInfoListener;
import com.tencent.core.receiver.WifiReceiver;
import com.tencent.core.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifi
 */
public class JsWifiHelper {

    private BaseActivity activity;
    private BaseWebView webView;

    private WifiReceiver wifiReceiver;
    /**
     * Both permissions are requested together before the nearby list is built from scan results.
     */
    private final String[] PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE};

    /**
     * Set by onGetWifiList and read by getWifiList, so the page must register it before asking for
     * the list; otherwise the results go to a null callback.
     */
    private String onGetWifiListCallback;
    private NetWorkStatusListener onGetWifiListListener;

    private String onNetworkStatusChangeCallback;
    /**
     * Kept so that the same listener object can later be removed from the receiver.
     */
    private NetWorkStatusListener onNetworkStatusChangeListener;

    public String onWifiConnectedCallback;
    private NetWorkStatusListener onWifiConnectedListener;

    public JsWifiHelper(BaseActivity activity, BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;
        wifiReceiver = new WifiReceiver();
        // The receiver is live from construction onward; getWifiReceiver hands out this same
        // instance.
        activity.registerReceiver(wifiReceiver, wifiReceiver.getIntentFilter());
    }

    public WifiReceiver getWifiReceiver() {
        return wifiReceiver;
    }

    /**
     * 获取已连接的 wifi ： 成功回调
     *
     * @param callback wifi信息
     */
    public void getConnectedWifi(String callback) {
        // Passing null makes getWifiJson read the current connection itself.
        String json = getWifiJson(null);
        webView.loadJs(callback, "null", json);
    }

    public String getWifiJson(WifiInfo wifiInfo) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiInfo == null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        // Scan results are searched only to learn whether the current network is secured; if no
        // entry matches its BSSID, secure stays false.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        boolean secure = false;
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult item = scanResults.get(i);
            if (item.BSSID.equals(wifiInfo.getBSSID())) {
                //是否加密
                secure = WifiUtils.isSecurity(item);
                break;
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // the device gives the SSID in quotes (when it is UTF-8); the page gets the name
            jsonObject.put("SSID", wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1"));
            jsonObject.put("BSSID", wifiInfo.getBSSID());
            jsonObject.put("secure", secure);
            // signalStrength here is the connection's RSSI, whereas the nearby list uses each scan
            // result's level.
            jsonObject.put("signalStrength", wifiInfo.getRssi());
            jsonObject.put("frequency", wifiInfo.getFrequency());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty string is returned only when building the JSON fails.
        return "";
    }

    /**
     * 获取附近wifi ： 成功回调 回调函数
     *
     * @param context
     */
    public void getWifiList(Context context) {
        //判断GPS打开了没 ， false 未打开
        if (!GPSUtils.isOpenGPS(context)) {
            // With GPS off, the user is sent to the location settings screen. Request code 7 ties
            // the result to the lambda below, which checks GPS again because the user may return
            // without enabling it.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ((WeDaActivity)activity).startActivityForResult(intent, 7, (requestCode, resultCode, data) -> {
                if (!GPSUtils.isOpenGPS(context)) {
                    // GPS is still off, so the page gets error code 8 and the user also sees a
                    // toast.
                    String errJson = BaseApiManager.getErrorJson(8, UIUtils.getString(activity, R.string.system_gps_callback));
                    webView.loadJs(onGetWifiListCallback, errJson, "null");
                    UIUtils.showToast(activity, UIUtils.getString(activity, R.string.system_gps_toast));
                } else {
                    getPermissionWifiList(onGetWifiListCallback);
                }
            });

        } else {
            getPermissionWifiList(onGetWifiListCallback);
        }
    }

    private void getPermissionWifiList(String callback) {
        PermissionManager.getInstance().checkPermission(activity, PERMISSION, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Reads the results the system already holds; no new scan is started here, so the
                // list may be stale or empty.
                List<ScanResult> scanResults = wifiManager.getScanResults();

                //data实体类
                JsCreateonGetWifiListBean bean = new JsCreateonGetWifiListBean();
                // An empty scan yields an empty wifiList rather than an error.
                bean.wifiList = new ArrayList<>();
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    //wifi列表
                    JsCreateonGetWifiListBean.WifiListBean wifiItemBean = new JsCreateonGetWifiListBean.WifiListBean();

                    // SSID is passed on as the scan reports it, without the quote stripping
                    // applied in getWifiJson.
                    wifiItemBean.SSID = scanResult.SSID;
                    wifiItemBean.BSSID = scanResult.BSSID;
                    wifiItemBean.secure = WifiUtils.isSecurity(scanResult);
                    wifiItemBean.signalStrength = scanResult.level;
                    wifiItemBean.frequency = scanResult.frequency;

                    bean.wifiList.add(wifiItemBean);
                }
                Gson gson = new Gson();
                String json = gson.toJson(bean);
                webView.loadJs(callback, "null", json);
            }

            @Override
            public void refuse() {
                // A refused permission is reported with the same code 8 as the GPS failure and
                // differs only in its message.
                String errJson = BaseApiManager.getErrorJson(8, UIUtils.getString(activity, R.string.system_gps_permission_callback));
                webView.loadJs(callback, errJson, "null");
            }
        });
    }

    /**
     * 取消监听 ：获取附近wifi
     */
    public void offGetWifiList() {
        // Only clears the callback; this subscription has no receiver listener to remove.
        onGetWifiListCallback = null;
    }

    /**
     * 监听 ：获取附近wifi
     *
     * @param callback
     */
    public void onGetWifiList(String callback) {
        onGetWifiListCallback = callback;
    }

    /**
     * 取消监听 ：	监听网络状态变化
     */
    public void offNetworkStatusChange() {
        onNetworkStatusChangeCallback = null;
        wifiReceiver.removeWifiStatusListener(onNetworkStatusChangeListener);
    }

    /**
     * 监听 ：	监听网络状态变化
     *
     * @param callback
     */
    public void onNetworkStatusChange(String callback) {
        onNetworkStatusChangeCallback = callback;
        // Removing the previous listener first keeps at most one status-change listener from this
        // helper on the receiver, however often the page subscribes.
        wifiReceiver.removeWifiStatusListener(onNetworkStatusChangeListener);
        wifiReceiver.addWifiStatusListener(onNetworkStatusChangeListener = new NetWorkStatusListener() {
            @Override
            public void wifiSwitchState(int status) {
                // Only status 7 triggers a report; every other status is ignored.
                if (status == 7) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Connection state and network type are read fresh from the system at each
                        // event, not derived from the status value.
                        boolean isConnected = NetWorkUtils.isNetworkConnected(activity);
                        jsonObject.put("isConnected", isConnected);
                        jsonObject.put("networkType", NetWorkUtils.getNetworkType(activity));
                        // The field is read at event time, so the report goes to whichever
                        // callback was stored last.
                        webView.loadJs(onNetworkStatusChangeCallback, "null", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 取消监听 ：连接上 Wi-Fi
     */
    public void offWifiConnected() {
        onWifiConnectedCallback = null;
        // Detaching happens only after onWifiConnected has created a listener; clearing the info
        // listener is what stops connection reports.
        if (wifiReceiver != null && onWifiConnectedListener != null) {
            wifiReceiver.setWifiInfoListener(null);
            wifiReceiver.removeWifiStatusListener(onWifiConnectedListener);
        }
    }

    /**
     * 监听 ：连接上 Wi-Fi
     *
     * @param callback
     */
    public void onWifiConnected(String callback) {
        onWifiConnectedCallback = callback;
        if (wifiReceiver != null) {
            // This status listener does nothing; connection data arrives through the
            // WifiInfoListener below.
            wifiReceiver.addWifiStatusListener(onWifiConnectedListener = new NetWorkStatusListener() {
                @Override
                public void wifiSwitchState(int status) {

                }
            });

            wifiReceiver.setWifiInfoListener(new WifiInfoListener() {
                @Override
                public void wifiInfo(WifiInfo wifiInfo) {
                    // The WifiInfo from the receiver is passed on, so getWifiJson describes that
                    // connection instead of querying the current one.
                    String json = getWifiJson(wifiInfo);

                    webView.loadJs(onWifiConnectedCallback, "null", json);
                }
            });
        }
    }
}
