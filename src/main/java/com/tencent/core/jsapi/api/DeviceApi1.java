/*
 * Bridges a web page to Android Bluetooth: each @JavascriptInterface method receives one JSON
 * string from JavaScript and answers through webView.loadJs on the callback named in that JSON.
 * Every JSON-taking entry point first passes the string through JsApiManager.checkedJson. It then
 * reads the callback with BaseApiManager.getCallback or parses a bean with gson, checks the
 * required fields in a fixed order, and either reports an error or hands the request to one of
 * three helpers. The three helper fields are the only state here, and each is created at a
 * different moment: the adapter helper only by openBluetoothAdapter, the BLE helper on first use,
 * and the beacon helper by startBeaconDiscovery. Calls that need the adapter or beacon helper
 * therefore fail with an error until the matching start call has run. onDestroy releases or stops
 * whichever helpers exist.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.EventActivity;
import com.tencent.core.bean.jsbean.JsBLEBean;
import com.tencent.core.bean.jsbean.JsBtStartDiscoveryBean;
import com.tencent.core.bean.jsbean.JsGetConnectedBluetoothBean;
import com.tencent.core.bean.jsbean.JsStartBeaconBean;
import com.tencent.core.helper.JsBleHelper;
import com.tencent.core.helper.JsBluetoothHelper;
import com.tencent.core.helper.JsIBeaconHelper;
import com.tencent.core.jsapi.JsApiManager;

import java.util.ArrayList;

/**
 * 设备相关接口
 * 含IBeacon、蓝牙
 */

public class DeviceApi1 extends FileApi {

    /**
     * 蓝牙适配器
     */
    private JsBluetoothHelper bluetoothHelper = null;

    /**
     * BLE
     */
    private JsBleHelper bleHelper = null;

    /**
     * IBeacon
     */
    private JsIBeaconHelper iBeaconHelper;


    /**
     * No helper is created here; all three start out null and are built later by the calls
     * described on each method.
     */
    public DeviceApi1(BaseActivity eventActivity, BaseWebView webView) {
        super(eventActivity, webView);
    }

    /**
     * Shared guard for the adapter-based calls: when openBluetoothAdapter has not run yet, it
     * sends error code 7 to the given callback and returns false, so the caller must stop at once.
     * Error code 7 is also used by the beacon methods when their helper is missing.
     */
    private boolean checkBluetoothHelper(String callback) {
        if (bluetoothHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7,
                    "\u84dd\u7259\u9002\u914d\u5668\u5c1a\u672a\u521d\u59cb\u5316");
            webView.loadJs(callback, errorJson, "null");
            return false;
        }
        return true;
    }

    /**
     * Creates the BLE helper lazily on first use and reuses it for every later BLE call, so BLE
     * calls never fail for want of a helper. The cast requires the hosting activity to be an
     * EventActivity; any other BaseActivity throws ClassCastException here.
     */
    private JsBleHelper getBleHelper() {
        if (bleHelper == null) {
            bleHelper = new JsBleHelper(webView, (EventActivity) activity, handler);
        }
        return bleHelper;
    }

    @JavascriptInterface
    public void closeBLEConnection(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // The whole request, callback and data, is parsed into one JsBLEBean; the callback is read
        // from the bean instead of through BaseApiManager.getCallback.
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        // A missing data object and an empty deviceId are both reported as error code 2 on the
        // request's callback, and nothing is sent to the helper.
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Unlike the other BLE calls, this one passes only the device id and callback rather than
        // the whole bean; the helper sends the reply.
        getBleHelper().closeBLEConnection(bleBean.data.deviceId, bleBean.callback);
    }


    @JavascriptInterface
    public void closeBluetoothAdapter(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        // The helper field is not cleared after closing, so later adapter calls still pass
        // checkBluetoothHelper; success is reported right away without waiting for any result from
        // the helper.
        bluetoothHelper.closeBluetoothAdapter();
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    @JavascriptInterface
    public void createBLEConnection(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // The helper reports the connection result itself; nothing is sent from here on success.
        getBleHelper().createBLEConnection(bleBean);
    }

    @JavascriptInterface
    public void getBLEDeviceCharacteristics(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // serviceId is checked only after deviceId, so a request missing both reports only the
        // deviceId error.
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.serviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "serviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // The helper looks the characteristics up by device and service id and sends the list to
        // the callback.
        getBleHelper().getBLEDeviceCharacteristics(bleBean);
    }

    @JavascriptInterface
    public void getBLEDeviceRSSI(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Only deviceId is required for reading signal strength; the helper supplies the reply.
        getBleHelper().getBLEDeviceRSSI(bleBean);
    }

    @JavascriptInterface
    public void getBLEDeviceServices(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Only deviceId is required; the service list is sent back by the helper.
        getBleHelper().getBLEDeviceServices(bleBean);
    }

    @JavascriptInterface
    public void getBeacons(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // With no callback there is nowhere to send either a result or an error, so the request is
        // dropped silently.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // The beacon helper exists only after startBeaconDiscovery has run, so asking for beacons
        // before that gets error code 7.
        if (iBeaconHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7, "\u8fd8\u672a\u5f00\u59cb\u641c\u7d22");
            webView.loadJs(callback, errorJson, "null");
            return;
        }
        iBeaconHelper.getBeacons(callback);
    }


    @JavascriptInterface
    public void getBluetoothAdapterState(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        // The adapter state is reported asynchronously by the helper, not returned from here.
        bluetoothHelper.getBluetoothAdapterState(callback);
    }

    @JavascriptInterface
    public void getBluetoothDevices(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        // The helper sends the device list to the callback.
        bluetoothHelper.getBluetoothDevices(callback);
    }

    @JavascriptInterface
    public void getConnectedBluetoothDevices(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsGetConnectedBluetoothBean connectedBean = gson.fromJson(jsonData, JsGetConnectedBluetoothBean.class);
        JsGetConnectedBluetoothBean.DataBean data = connectedBean.data;
        // services may be missing at either level: no data object, or data without a list; both
        // collapse to null here.
        ArrayList<String> services = data == null ? null : data.services;
        // An empty list is rejected just like a missing one, because the lookup needs at least one
        // service to filter by.
        if (services == null || services.isEmpty()) {
            String errorJson = BaseApiManager.getErrorJson(2, "services\u4e3a\u7a7a");
            webView.loadJs(connectedBean.callback, errorJson, "null");
            return;
        }
        // The services check runs before the adapter check, so a request lacking services gets
        // that error even when the adapter was never opened.
        if (!checkBluetoothHelper(connectedBean.callback)) {
            return;
        }
        bluetoothHelper.getConnectedBluetoothDevices(connectedBean);
    }

    @JavascriptInterface
    public void makeBluetoothPair(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Pairing requires a non-empty pin in addition to deviceId; the two checks run in that
        // order and stop at the first failure.
        if (TextUtils.isEmpty(bleBean.data.pin)) {
            String errorJson = BaseApiManager.getErrorJson(2, "pin\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Pairing is routed through the BLE helper, not the adapter helper, so it works even when
        // openBluetoothAdapter has not been called.
        getBleHelper().makeBluetoothPair(bleBean);
    }

    @JavascriptInterface
    public void notifyBLECharacteristicValueChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Fields are validated in a fixed order (deviceId, serviceId, characteristicId, state) and
        // only the first missing one is reported.
        if (TextUtils.isEmpty(bleBean.data.serviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "serviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        if (TextUtils.isEmpty(bleBean.data.characteristicId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "characteristicId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // state arrives as text and must be non-empty; how it turns notifications on or off is up
        // to the helper.
        if (TextUtils.isEmpty(bleBean.data.state)) {
            String errorJson = BaseApiManager.getErrorJson(2, "state\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        getBleHelper().notifyBLECharacteristicValueChange(bleBean);
    }

    @JavascriptInterface
    public void offBLECharacteristicValueChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // No callback is read, so the page gets no reply; the call only removes the listener from
        // the BLE helper, creating that helper if it does not exist yet.
        getBleHelper().offBLECharacteristicValueChange();
    }

    @JavascriptInterface
    public void offBLEConnectionStateChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // Like the characteristic variant, this sends no reply and may create the BLE helper just
        // to clear its listener.
        getBleHelper().offBLEConnectionStateChange();
    }

    @JavascriptInterface
    public void offBeaconServiceChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // Without a beacon helper there is no listener to remove, so the call returns quietly
        // without reporting to the page.
        if (iBeaconHelper == null) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (iBeaconHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7, "\u8fd8\u672a\u5f00\u59cb\u641c\u7d22");
            webView.loadJs(callback, errorJson, "null");
            return;
        }
        // No success reply is sent; the listener is just removed from the helper.
        iBeaconHelper.offBeaconServiceChange();
    }

    @JavascriptInterface
    public void offBeaconUpdate(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        if (iBeaconHelper == null) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (iBeaconHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7, "\u8fd8\u672a\u5f00\u59cb\u641c\u7d22");
            webView.loadJs(callback, errorJson, "null");
            return;
        }
        // As with the service listener, removal sends nothing back to the page.
        iBeaconHelper.offBeaconUpdate();
    }

    @JavascriptInterface
    public void offBluetoothAdapterStateChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // The callback is read only so the missing-adapter error has somewhere to go; a successful
        // removal sends no reply.
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        bluetoothHelper.offBluetoothAdapterStateChange();
    }

    @JavascriptInterface
    public void offBluetoothDeviceFound(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        // Successful removal is silent, like the adapter-state variant.
        bluetoothHelper.offBluetoothDeviceFound();
    }

    @JavascriptInterface
    public void onBLECharacteristicValueChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // No validation beyond checkedJson: the BLE helper is created on demand, so a listener can
        // be registered before any connection exists.
        getBleHelper().onBLECharacteristicValueChange(callback);
    }

    @JavascriptInterface
    public void onBLEConnectionStateChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // The callback is kept by the helper and used for each later connection-state change, not
        // just once.
        getBleHelper().onBLEConnectionStateChange(callback);
    }

    @JavascriptInterface
    public void onBeaconServiceChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // Beacon listeners can only be registered after startBeaconDiscovery has created the
        // helper; before that the page gets error code 7.
        if (iBeaconHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7, "\u8fd8\u672a\u5f00\u59cb\u641c\u7d22");
            webView.loadJs(callback, errorJson, "null");
            return;
        }
        iBeaconHelper.onBeaconServiceChange(callback);
    }

    @JavascriptInterface
    public void onBeaconUpdate(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (iBeaconHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7, "\u8fd8\u672a\u5f00\u59cb\u641c\u7d22");
            webView.loadJs(callback, errorJson, "null");
            return;
        }
        // The helper keeps this callback for later beacon updates.
        iBeaconHelper.onBeaconUpdate(callback);
    }

    @JavascriptInterface
    public void onBluetoothAdapterStateChange(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // This listener needs the adapter helper, so openBluetoothAdapter must run first.
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        bluetoothHelper.onBluetoothAdapterStateChange(callback);
    }

    @JavascriptInterface
    public void onBluetoothDeviceFound(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        // Found devices are delivered later to this callback by the helper while discovery runs.
        bluetoothHelper.onBluetoothDeviceFound(callback);
    }

    @Override
    public void onDestroy() {
        // The parent's cleanup runs first, then each helper that was created is shut down; helpers
        // that were never created are skipped.
        super.onDestroy();
        if (bleHelper != null) {
            bleHelper.release();
        }
        if (bluetoothHelper != null) {
            // For the adapter helper only discovery is stopped; the adapter itself is not closed
            // here.
            bluetoothHelper.stopBluetoothDevicesDiscovery();
        }
        if (iBeaconHelper != null) {
            iBeaconHelper.stopBeaconDiscovery();
        }
    }


    @JavascriptInterface
    public void openBluetoothAdapter(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // Each call builds a fresh adapter helper and replaces the field, so the helper from an
        // earlier call is no longer referenced. Like getBleHelper, this requires the activity to
        // be an EventActivity.
        bluetoothHelper = new JsBluetoothHelper(webView, (EventActivity) activity, handler);
        bluetoothHelper.openBluetoothAdapter(callback);
    }

    @JavascriptInterface
    public void readBLECharacteristicValue(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // Reading needs the full address of a characteristic: device, service and characteristic
        // id, checked in that order.
        if (TextUtils.isEmpty(bleBean.data.serviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "serviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        if (TextUtils.isEmpty(bleBean.data.characteristicId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "characteristicId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // The read value is sent to the callback by the helper.
        getBleHelper().readBLECharacteristicValue(bleBean);
    }

    @JavascriptInterface
    public void setBLEMTU(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // mtu is checked as text; only emptiness is rejected here, and any range limit is left to
        // the helper.
        if (TextUtils.isEmpty(bleBean.data.mtu)) {
            String errorJson = BaseApiManager.getErrorJson(2, "mtu\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        getBleHelper().setBLEMTU(bleBean);
    }

    @JavascriptInterface
    public void startBeaconDiscovery(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // The beacon helper is created before the request is parsed, so even a request rejected
        // below leaves a helper in place, and later beacon calls no longer report error code 7.
        if (iBeaconHelper == null) {
            iBeaconHelper = new JsIBeaconHelper(webView, activity);
        }
        JsStartBeaconBean beaconBean = gson.fromJson(jsonData, JsStartBeaconBean.class);
        // A request without a uuids list is dropped with no reply to the page; an empty but
        // present list passes through to the helper.
        if (beaconBean == null || beaconBean.data == null || beaconBean.data.uuids == null) {
            return;
        }
        // Success is reported once the scan has started, after the permission answer.
        iBeaconHelper.startBeaconDiscovery(beaconBean);
    }

    @JavascriptInterface
    public void startBluetoothDevicesDiscovery(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // The bean is parsed before the adapter check because the callback for the error comes
        // from the parsed bean.
        JsBtStartDiscoveryBean btStartBean = gson.fromJson(jsonData, JsBtStartDiscoveryBean.class);
        if (!checkBluetoothHelper(btStartBean.callback)) {
            return;
        }
        // Discovery options from the bean are applied by the helper, which also reports the
        // result.
        bluetoothHelper.startBluetoothDevicesDiscovery(btStartBean);
    }

    @JavascriptInterface
    public void stopBeaconDiscovery(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        // The callback is read before the helper check so the missing-helper error can be
        // delivered.
        String callback = BaseApiManager.getCallback(jsonData);
        if (iBeaconHelper == null) {
            String errorJson = BaseApiManager.getErrorJson(7, "\u8fd8\u672a\u5f00\u59cb\u641c\u7d22");
            webView.loadJs(callback, errorJson, "null");
            return;
        }
        // Stopping leaves the helper in place, so beacon calls keep passing their checks and
        // discovery can be started again on the same helper.
        iBeaconHelper.stopBeaconDiscovery();
        // Success is reported as soon as the stop call returns, with no result from the helper.
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    @JavascriptInterface
    public void stopBluetoothDevicesDiscovery(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        if (!checkBluetoothHelper(callback)) {
            return;
        }
        bluetoothHelper.stopBluetoothDevicesDiscovery();
        // Success is reported as soon as the stop call returns, in the same way as
        // stopBeaconDiscovery.
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    @JavascriptInterface
    public void writeBLECharacteristicValue(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        JsBLEBean bleBean = gson.fromJson(jsonData, JsBLEBean.class);
        if (bleBean.data == null || TextUtils.isEmpty(bleBean.data.deviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "deviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        if (TextUtils.isEmpty(bleBean.data.serviceId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "serviceId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        if (TextUtils.isEmpty(bleBean.data.characteristicId)) {
            String errorJson = BaseApiManager.getErrorJson(2, "characteristicId\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        // value is checked only for null, so an empty value still reaches the helper, unlike the
        // id fields, which must be non-empty.
        if (bleBean.data.value == null) {
            String errorJson = BaseApiManager.getErrorJson(2, "value\u4e3a\u7a7a");
            webView.loadJs(bleBean.callback, errorJson, "{\"success\":true}");
            return;
        }
        getBleHelper().writeBLECharacteristicValue(bleBean);
    }

    /**
     * This overload takes no arguments, so it skips checkedJson and sends no reply; it creates the
     * BLE helper if needed.
     */
    @JavascriptInterface
    public void offBLECharacteristicValueChange() {
        getBleHelper().offBLECharacteristicValueChange();
    }

    @JavascriptInterface
    public void offBLEConnectionStateChange() {
        getBleHelper().offBLEConnectionStateChange();
    }

    /**
     * Null-guarded instead of using checkBluetoothHelper, because there is no callback to send an
     * error to.
     */
    @JavascriptInterface
    public void offBluetoothAdapterStateChange() {
        if (bluetoothHelper != null) {
            bluetoothHelper.offBluetoothAdapterStateChange();
        }
    }

    @JavascriptInterface
    public void offBluetoothDeviceFound() {
        if (bluetoothHelper != null) {
            bluetoothHelper.offBluetoothDeviceFound();
        }
    }

    /**
     * Like the other argument-free removals, it does nothing when the helper is missing and sends
     * no reply.
     */
    @JavascriptInterface
    public void offBeaconServiceChange() {
        if (iBeaconHelper != null) {
            iBeaconHelper.offBeaconServiceChange();
        }
    }

    @JavascriptInterface
    public void offBeaconUpdate() {
        if (iBeaconHelper != null) {
            iBeaconHelper.offBeaconUpdate();
        }

    }
}
