/*
 * Connects Bluetooth LE scanning to JavaScript running in a web view. The page registers callback
 * names, and startBeaconDiscovery checks permission, clears earlier results and starts a scan
 * whose IBeaconCallback filters by the request's uuid list. Each matching sighting is stored in
 * beaconMap and the whole list is pushed to the update callback. State changes go to the
 * service-change callback. beaconMap, scanCallback and the two callback names are shared between
 * the JS-facing methods and the scan callback.
 */
package com.tencent.core.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsIBeaconInfoBean;
import com.tencent.core.bean.jsbean.JsStartBeaconBean;
import com.tencent.core.device.bluetooth.IBeaconAccept;
import com.tencent.core.listener.OnPermissionResultListener;
import com.tencent.core.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描tag
 */
public class JsIBeaconHelper {
    /**
     * Fetched once in the constructor; start and stop both ask it for the LE scanner each time.
     */
    private final BluetoothAdapter bluetoothAdapter;
    public BaseWebView webView;
    public BaseActivity activity;
    /**
     * Name of the JS function that receives the available/discovering JSON; onBeaconServiceChange
     * replaces it and offBeaconServiceChange clears it.
     */
    private String onBeaconServiceChangeCallback;
    private String onBeaconUpdateCallback;

    /**
     * Keyed by uuid/major/minor, so uuid "U", major 1, minor 2 becomes "U/1/2". It is cleared only
     * when a scan starts, so getBeacons after a stop still returns the last results.
     */
    private Map<String, JsIBeaconInfoBean.BeaconsData> beaconMap = new HashMap<>();

    /**
     * The one live scan callback; stopScan needs this same instance. Stopping does not null it.
     */
    private IBeaconCallback scanCallback;

    public JsIBeaconHelper(BaseWebView webView, BaseActivity activity) {
        this.webView = webView;
        this.activity = activity;
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * 监听蓝牙适配器状态变化事件。在调用后，将会监听蓝牙适配器的可用状态和搜索状态变化的事件。
     *
     * @param callback 蓝牙适配器状态变化的回调函数
     */
    public void onBeaconServiceChange(String callback) {
        this.onBeaconServiceChangeCallback = callback;
    }

    /**
     * @param available   蓝牙适配器是否可用
     * @param discovering 蓝牙适配器是否处于搜索状态
     */
    private void onBeaconServiceChangeCallback(boolean available, boolean discovering) {
        // Produces a payload such as {"available":true,"discovering":true}.
        JsonObject data = new JsonObject();
        data.addProperty("available", available);
        data.addProperty("discovering", discovering);
        // loadJs takes the callback, then the error slot, then the data, so "null" here marks
        // success.
        webView.loadJs(onBeaconServiceChangeCallback, "null", data.toString());
    }

    /**
     * 取消监听{@link JsIBeaconHelper#onBeaconServiceChange}
     */
    public void offBeaconServiceChange() {
        onBeaconServiceChangeCallback = null;
    }

    /**
     * 获取已搜索到的 iBeacon 设备
     *
     * @param callback
     */
    public void getBeacons(String callback) {
        webView.loadJs(callback, "null", getBeacons());
    }

    /**
     * Builds a snapshot of every stored beacon in HashMap iteration order; an empty map serialises
     * to an empty beacons list.
     */
    public String getBeacons() {
        JsIBeaconInfoBean data = new JsIBeaconInfoBean();
        ArrayList<JsIBeaconInfoBean.BeaconsData> list = new ArrayList<>();
        for (JsIBeaconInfoBean.BeaconsData value : beaconMap.values()) {
            list.add(value);
        }
        data.beacons = list;
        return new Gson().toJson(data);
    }

    /**
     * 监听搜索到新设备的事件
     *
     * @param callback 搜索到新 iBeacon 设备的事件回调函数
     */
    public void onBeaconUpdate(String callback) {
        this.onBeaconUpdateCallback = callback;
    }

    /**
     * 取消监听{@link JsIBeaconHelper#onBeaconUpdate(String)}
     */
    public void offBeaconUpdate() {
        onBeaconUpdateCallback = null;
    }

    /**
     * 开始搜索附近的 iBeacon 设备
     *
     * @param bean
     */
    public void startBeaconDiscovery(JsStartBeaconBean bean) {
        BluetoothUtils.checkBlePermission(activity, new OnPermissionResultListenerImpl(bean.callback) {
            @Override
            public void onSuccess() {
                // Reports not-discovering before the map is cleared and the scan is restarted.
                onBeaconServiceChangeCallback(false, false);
                beaconMap.clear();
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // The scanner is null while Bluetooth is off, which is reported through the
                // permission listener's failure path.
                if (bluetoothLeScanner == null) {
                    onFailure("蓝牙未打开");
                    return;
                }
                // a second start takes the place of the running scan, which stop could no longer reach
                if (scanCallback != null) {
                    bluetoothLeScanner.stopScan(scanCallback);
                }
                scanCallback = new IBeaconCallback(bean);
                bluetoothLeScanner.startScan(scanCallback);
                // Success is sent as soon as the scan is requested; later scan failures only reach
                // the service-change callback.
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
            }
        });
    }

    /**
     * Subclasses supply onSuccess. onFailure sends the error to the JS callback captured at
     * construction, for both permission refusal and the missing scanner.
     */
    public abstract class OnPermissionResultListenerImpl implements OnPermissionResultListener {
        private String callback;

        public OnPermissionResultListenerImpl(String callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String msg) {
            // Every failure from this listener uses error code -1.
            String error = BaseApiManager.getErrorJson(-1, msg);
            webView.loadJs(callback, error, "null");
        }
    }

    /**
     * 停止搜索附近的 iBeacon 设备
     */
    public void stopBeaconDiscovery() {
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Does nothing if no scan was ever started or Bluetooth is off.
        if (scanCallback != null && bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
            onBeaconServiceChangeCallback(false, false);
        }
    }

    /**
     * 低功耗蓝牙设备的搜索
     */
    //region
    public class IBeaconCallback extends ScanCallback {
        /**
         * Carries the uuid filter for this scan.
         */
        private JsStartBeaconBean bean;

        public IBeaconCallback(JsStartBeaconBean bean) {
            this.bean = bean;
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogUtils.d("onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtils.d("onScanFailed：" + errorCode);
            // Reported as available but no longer discovering.
            onBeaconServiceChangeCallback(true, false);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            LogUtils.d("onScanResult");
            // Sent for every result, whether or not it matches a requested uuid.
            onBeaconServiceChangeCallback(true, true);
            ScanRecord scanRecord = result.getScanRecord();
            IBeaconAccept accept = new IBeaconAccept();

            // Only records carrying manufacturer-specific data are examined; a record without it
            // ends here.
            SparseArray<byte[]> sparseArray = scanRecord.getManufacturerSpecificData();
            if (sparseArray == null) {
                return;
            }
            // Each non-null manufacturer entry triggers a parse of the full raw record rather than
            // of the entry itself.
            for (int i = 0; i < sparseArray.size(); i++) {
                byte[] value = sparseArray.valueAt(i);
                if (value == null) {
                    continue;
                }
                IBeaconAccept.IBeaconInfo iBeaconInfo = accept.getIBeaconInfo(scanRecord.getBytes(), result.getRssi());
                String uuid = iBeaconInfo.uuid;
                if (!TextUtils.isEmpty(uuid)) {
                    // Plain string equality, so requested uuids must match the exact format
                    // IBeaconAccept produces.
                    for (int j = 0; j < bean.data.uuids.size(); j++) {
                        if (bean.data.uuids.get(j).equals(uuid)) {
                            // a beacon is its uuid, major and minor; each sighting brings it up to date
                            JsIBeaconInfoBean.BeaconsData beaconsData = new JsIBeaconInfoBean.BeaconsData();
                            beaconsData.uuid = uuid;
                            beaconsData.major = iBeaconInfo.major;
                            beaconsData.minor = iBeaconInfo.minor;
                            beaconsData.accuracy = iBeaconInfo.accuracy;
                            beaconsData.rssi = iBeaconInfo.rssi;
                            // Proximity is filled with the advertised transmit power level from
                            // the scan record.
                            beaconsData.proximity = scanRecord.getTxPowerLevel();
                            // A later sighting of the same uuid/major/minor overwrites the earlier
                            // one.
                            beaconMap.put(uuid + "/" + iBeaconInfo.major + "/" + iBeaconInfo.minor, beaconsData);
                            LogUtils.d(beaconsData.toString());
                            // Pushes the whole beacon list, not only the beacon just seen.
                            webView.loadJs(onBeaconUpdateCallback, "null", getBeacons());
                            // Stops after the first matching uuid, so duplicates in the request
                            // list cause no extra updates.
                            break;
                        }
                    }
                }
            }
        }
    }
    //endregion
}
