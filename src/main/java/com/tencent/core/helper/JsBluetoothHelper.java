/*
 * Connects a web view's JavaScript Bluetooth calls to the Android adapter. Each public method
 * takes a JS callback name and answers through webView.loadJs, with an error slot and a JSON
 * result. Discovery and the adapter-state listener share one broadcast receiver. It is registered
 * on demand, and receiverRegistered keeps it from being registered twice. Devices found during a
 * scan collect in deviceList. When the scan finishes, each one gets an SDP UUID fetch. Each
 * resulting ACTION_UUID broadcast is batched and pushed to the device-found callback after
 * interval ms. The discovering flag is driven by broadcasts and reported in the adapter-state
 * JSON.
 */
package com.tencent.core.helper;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.util.GPSUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.EventActivity;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.bean.jsbean.JsBtStartDiscoveryBean;
import com.tencent.core.bean.jsbean.JsCreateBluetoothDevicesBean;
import com.tencent.core.bean.jsbean.JsCreateDevicesBean;
import com.tencent.core.bean.jsbean.JsGetConnectedBluetoothBean;
import com.tencent.core.util.BluetoothUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙处理类
 */
public class JsBluetoothHelper {

    //是否初始化完毕
    private boolean isInit = false;
    //是否重复搜索
    private boolean allowDuplicatesKey = false;
    //间隔时间
    private int interval = 0;
    //信号强度
    private String powerLevel = "medium";
    //监听蓝牙状态
    private String onBluetoothAdapterStateChangeCallback = null;
    //是否正在搜索
    private boolean discovering = false;
    /**
     * Whether bluetoothReceiver is registered (from the first startDiscovery or
     * onBluetoothAdapterStateChange until a stop while no state listener is set).
     */
    private boolean receiverRegistered = false;
    //设备列表
    private List<ReceiverDevice> deviceList = new ArrayList<>();
    /**
     * Addresses seen in the current scan, used only to de-duplicate deviceList. startDiscovery
     * clears both lists together, so they stay in step.
     */
    private List<String> deviceAddressList = new ArrayList<>();
    //创建蓝牙设备返回结果
    private JsCreateBluetoothDevicesBean jsCreateBluetoothDevicesBean = new JsCreateBluetoothDevicesBean();
    //ALl List
    private JsCreateBluetoothDevicesBean jsCreateBluetoothDevicesAllListBean = new JsCreateBluetoothDevicesBean();
    //蓝牙InterFaces
    private final BluetoothAdapter bluetoothAdapter;
    //监听蓝牙设备
    private String onBluetoothDeviceFoundCallback;
    //gson
    private Gson gson = new Gson();
    /**
     * Used only to delay each device-found push by interval ms through postDelayed.
     */
    private Handler handler;
    private BaseWebView webView;
    /**
     * Held as BaseActivity, but openBluetoothAdapter casts it to EventActivity and the discovery
     * path casts it to WeDaActivity, so those calls need an instance of that type.
     */
    private BaseActivity activity;


    /**
     * The default adapter is fetched once and kept in a final field. getDefaultAdapter returns
     * null on hardware without Bluetooth.
     */
    public JsBluetoothHelper(BaseWebView webView, EventActivity eventActivity, Handler registerJsHandler) {
        this.handler = registerJsHandler;
        this.webView = webView;
        this.activity = eventActivity;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    //获取 BluetoothAdapterState json
    private String getOnBluetoothAdapterStateChangeJson() {
        // Only builds the JSON; the callers that saw the state change push it to the listener.
        boolean openBluetooth = BluetoothUtils.isOpenBluetooth();
        // Example result: {"available":true,"discovering":false}. available is read from the
        // system at call time, while discovering is the flag set by the receiver's broadcasts.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("available", openBluetooth);
        jsonObject.addProperty("discovering", discovering);
        return jsonObject.toString();
    }

    /**
     * Replies success at once, before the scan has actually started; a later failure of
     * startDiscovery is not reported to this callback.
     */
    private void startDiscovery(String callback) {
        //开始搜索
        webView.loadJs(callback, "null", "{\"success\":true}");
        // Clearing both lists restarts de-duplication for the new scan. The all-list bean is left
        // alone, so getBluetoothDevices still returns devices from earlier scans.
        deviceList.clear();
        deviceAddressList.clear();
        // Registered before the scan is queued, so the DISCOVERY_STARTED broadcast finds the
        // receiver.
        registerBluetoothReceiver();
        //在后台线程中开始搜索
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            // Runs on the networkIO executor. A scan already in progress is cancelled first, so
            // startDiscovery always begins a fresh one.
            @Override
            public void run() {
                //检测是否在搜索
                if (bluetoothAdapter.isDiscovering()) {
                    //关闭搜索
                    bluetoothAdapter.cancelDiscovery();
                }
                //开启搜索
                bluetoothAdapter.startDiscovery();
            }
        });
    }

    /**
     * Registers bluetoothReceiver once, for a discovery and for the adapter switching on and off.
     */
    private void registerBluetoothReceiver() {
        // The filter is rebuilt on every call but only used when the receiver is not yet
        // registered. ACTION_STATE_CHANGED is the action the state listener depends on.
        IntentFilter filter = new IntentFilter();
        //注册广播接收
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (!receiverRegistered) {
            activity.registerReceiver(bluetoothReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * 关闭蓝牙模块。
     */
    public void closeBluetoothAdapter() {
        //如果是打开的状态
        if (BluetoothUtils.isOpenBluetooth()) {
            // No reply is sent here. If the receiver is registered, the adapter turning off
            // reaches the state listener as ACTION_STATE_CHANGED. When Bluetooth is already off,
            // nothing changes.
            BluetoothUtils.closeBluetooth();
            isInit = false;
        }
    }

    /**
     * 获取本机蓝牙适配器状态。
     *
     * @param callback
     */
    public void getBluetoothAdapterState(String callback) {
        // Answers synchronously with the current snapshot and does not register the receiver.
        webView.loadJs(callback, "null", getOnBluetoothAdapterStateChangeJson());
    }

    /**
     * 获取已发现的全部蓝牙设备
     *
     * @param callback
     */
    public void getBluetoothDevices(String callback) {
        // This bean holds each device reported on ACTION_UUID once, its latest report, and is never
        // cleared in this class. It therefore spans all scans since the helper was created.
        String s = gson.toJson(jsCreateBluetoothDevicesAllListBean);
        webView.loadJs(callback, "null", s);
    }

    /**
     * 根据条件获取已连接蓝牙设备
     * 根据UUID 获取处于已连接状态的设备。
     *
     * @param jsGetConnectedBluetoothBean
     */
    public void getConnectedBluetoothDevices(JsGetConnectedBluetoothBean jsGetConnectedBluetoothBean) {
        // The requested services are concatenated in order, and so are each bonded device's UUIDs;
        // a device is kept only when both strings are equal and isConnected is true. Services
        // [A,B] therefore do not match a device reporting [B,A]. ParcelUuid prints lowercase UUID
        // text, so uppercase service strings never match. An empty services list matches a
        // connected device with no UUIDs, because both sides are "".
        StringBuffer uuidsList = new StringBuffer();
        StringBuffer uuidsPhone = new StringBuffer();
        //检索获得的 UUID列表
        for (String service : jsGetConnectedBluetoothBean.data.services) {
            uuidsList.append(service);
        }
        //获得已配对的设备
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // When there are no bonded devices, the freshly constructed bean is sent unchanged.
        JsCreateDevicesBean jsCreateDevicesBean = new JsCreateDevicesBean();
        if (pairedDevices.size() > 0) {
            //获得结果
            List<JsCreateDevicesBean.DeviceData> devices = jsCreateDevicesBean.devices;
            // Only bonded devices are examined, so a connected but unpaired device is never
            // listed.
            for (BluetoothDevice bt : pairedDevices) {
                JsCreateDevicesBean.DeviceData deviceData = new JsCreateDevicesBean.DeviceData();
                deviceData.deviceId = bt.getAddress();
                deviceData.name = bt.getName();
                //每个设备单独比较自己的uuid
                uuidsPhone.setLength(0);
                // Reset just above, so the UUIDs of the previous device do not carry into this
                // comparison.
                ParcelUuid parcelUuids[] = bt.getUuids();  //获得uuid数组
                if (parcelUuids != null) {
                    for (ParcelUuid p : parcelUuids) {
                        // 把uuid加入到帅选的结果中去.
                        uuidsPhone.append(p);
                    }
                }
                //如果匹配，就添加到设备信息集合中去
                if (uuidsList.toString().equals(uuidsPhone.toString()) && isConnected(bt)) {
                    devices.add(deviceData);
                }
                LogUtils.d("BlueTooth已配对的设备:" + bt.getAddress() + "----" + bt.getName() + "----" + String.valueOf(bt.getUuids()));
            }
        }
        String s = gson.toJson(jsCreateDevicesBean);
        webView.loadJs(jsGetConnectedBluetoothBean.callback, "null", s);
    }

    /**
     * Calls the non-public isConnected method by reflection. Any failure, such as a missing method
     * or a null result failing to unbox, yields false.
     */
    private boolean isConnected(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("isConnected");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 取消监听蓝牙状态
     */
    public void offBluetoothAdapterStateChange() {
        // Only clears the callback; the receiver stays registered. With this null, a later
        // stopBluetoothDevicesDiscovery is able to unregister it.
        onBluetoothAdapterStateChangeCallback = null;
    }

    /**
     * 取消监听寻找到新设备的事件
     */
    public void offBluetoothDeviceFound() {
        // Device batches are still built and posted after this; only the target callback becomes
        // null.
        onBluetoothDeviceFoundCallback = null;
    }

    /**
     * 监听蓝牙状态
     *
     * @param callback
     */
    public void onBluetoothAdapterStateChange(String callback) {
        // Registering here means adapter on/off changes arrive even when no scan has been started.
        // The receiver then stays registered until a stop runs after
        // offBluetoothAdapterStateChange.
        onBluetoothAdapterStateChangeCallback = callback;
        registerBluetoothReceiver();
    }

    /**
     * 监听寻找到新设备的事件
     * 开启监听
     */
    public void onBluetoothDeviceFound(String callback) {
        // Only stores the callback and does not register the receiver, so results arrive only once
        // startDiscovery or onBluetoothAdapterStateChange has registered it.
        onBluetoothDeviceFoundCallback = callback;
    }

    /**
     * 初始化蓝牙模块。
     *
     * @param callback
     */
    public void openBluetoothAdapter(String callback) {
        // If Bluetooth is already on, success is sent immediately. Otherwise BluetoothUtils asks
        // to enable it and reports through the result callback: RESULT_OK sends success, and any
        // other result sends error code 7.
        if (BluetoothUtils.isOpenBluetooth()) {
            isInit = true;
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            BluetoothUtils.openBluetooth((EventActivity) activity, (requestCode, resultCode, data) -> {
                if (resultCode == BaseActivity.RESULT_OK) {
                    isInit = true;
                    webView.loadJs(callback, "null", "{\"success\":true}");
                } else {
                    String errorJson = BaseApiManager.getErrorJson(7, "蓝牙未打开");
                    webView.loadJs(callback, errorJson, "null");
                }
            });
        }
    }

    /**
     * 开始搜索附近的蓝牙外围设备
     */
    public void startBluetoothDevicesDiscovery(JsBtStartDiscoveryBean jsBtStartDiscoveryBean) {
        // Each option overwrites its field only when non-empty, so values persist across calls.
        // For example, interval "500" sent once stays 500 for later scans that omit it.
        if (jsBtStartDiscoveryBean != null && jsBtStartDiscoveryBean.data != null) {
            String allowDuplicatesKey = jsBtStartDiscoveryBean.data.allowDuplicatesKey;
            String interval = jsBtStartDiscoveryBean.data.interval;
            String powerLevel = jsBtStartDiscoveryBean.data.powerLevel;
            //防止出错
            if (!TextUtils.isEmpty(allowDuplicatesKey)) {
                this.allowDuplicatesKey = StringUtils.getBoolean(allowDuplicatesKey);
            }
            if (!TextUtils.isEmpty(interval)) {
                this.interval = StringUtils.getInteger(interval, 0);
            }
            if (!TextUtils.isEmpty(powerLevel)) {
                this.powerLevel = powerLevel;
            }
        }
        // Two conditions must hold before scanning: fine-location permission, and location
        // services switched on. Each failure path answers the JS callback with error code 7.
        String[] permissionsStringList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionManager.getInstance().checkPermission(activity, permissionsStringList, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                if (!GPSUtils.isOpenGPS(activity)) {
                    // Opens the system location settings with request code 7. The result code is
                    // ignored, and the GPS state is checked again on return instead.
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    WeDaActivity weDaActivity = (WeDaActivity) activity;
                    weDaActivity.startActivityForResult(intent, 7, (requestCode, resultCode, data) -> {
                        if (GPSUtils.isOpenGPS(weDaActivity)) {
                            startDiscovery(jsBtStartDiscoveryBean.callback);
                        } else {
                            UIUtils.showToast(activity, "定位服务打开失败");
                            String errorJson = BaseApiManager.getErrorJson(7, "定位服务打开失败");
                            webView.loadJs(jsBtStartDiscoveryBean.callback, errorJson, "null");
                        }
                    });
                } else {
                    startDiscovery(jsBtStartDiscoveryBean.callback);
                }
            }

            @Override
            public void refuse() {
                String errorJson = BaseApiManager.getErrorJson(7, "搜索附近蓝牙需要打开定位权限");
                webView.loadJs(jsBtStartDiscoveryBean.callback, errorJson, "null");
            }
        });
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopBluetoothDevicesDiscovery() {
        // No reply is sent for the stop. Cancelling only happens when a scan is actually running.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered. The state listener shares the receiver, so it stays while one is set.
        if (receiverRegistered && onBluetoothAdapterStateChangeCallback == null) {
            activity.unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 广播接收
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Sets discovering if DISCOVERY_STARTED was not seen first. Devices with an empty
                // name are skipped. The first sighting of an address goes into both lists. Repeats
                // go only into deviceList, and only when allowDuplicatesKey is true. RSSI is 0
                // when the extra is absent.
                case BluetoothDevice.ACTION_FOUND:   //发现设备
                    LogUtils.d("搜索中……");
                    if (!discovering) {
                        discovering = true;
                        webView.loadJs(onBluetoothAdapterStateChangeCallback, "null", getOnBluetoothAdapterStateChangeJson());
                    }
                    //获取蓝牙设备
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    //获取蓝牙设备的信号强度
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                    if (!TextUtils.isEmpty(btDevice.getName())) {
                        //输出日志
                        LogUtils.d(btDevice.getName() + "|" + btDevice.getAddress() + "|" + rssi);
                        //封装设备信息
                        ReceiverDevice receiverDevice = new ReceiverDevice(btDevice, rssi);
                        //是否已经存在
                        if (!deviceAddressList.contains(btDevice.getAddress())) {
                            deviceAddressList.add(btDevice.getAddress());
                            deviceList.add(receiverDevice);
                        } else {
                            //是否允许添加重复设备
                            if (allowDuplicatesKey) {
                                deviceList.add(receiverDevice);
                            }
                        }
                    }
                    break;
                // These broadcasts answer the fetchUuidsWithSdp calls made at DISCOVERY_FINISHED.
                // The first one clears discovering if it is still set.
                case BluetoothDevice.ACTION_UUID: //触发UUID
                    LogUtils.d("触发UUID");
                    if (discovering) {
                        discovering = false;
                        webView.loadJs(onBluetoothAdapterStateChangeCallback, "null", getOnBluetoothAdapterStateChangeJson());
                    }
                    //蓝牙设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Parcelable[] uuid = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    JsCreateBluetoothDevicesBean.DataBean dataBean = new JsCreateBluetoothDevicesBean.DataBean();
                    dataBean.deviceId = device.getAddress();
                    dataBean.name = TextUtils.isEmpty(device.getName()) ? "" : device.getName();
                    // Takes the RSSI from the first deviceList entry with this address, which is
                    // the first sighting even when duplicates were kept. If no entry matches, for
                    // example a device not found in this scan, RSSI keeps the bean's default.
                    for (int i = 0; i < deviceList.size(); i++) {
                        ReceiverDevice receiverDevice = deviceList.get(i);
                        if (receiverDevice.device.getAddress().equals(device.getAddress())) {
                            dataBean.RSSI = receiverDevice.rssi;
                            break;
                        }
                    }
                    //获取蓝牙设备的别名
                    try {
                        // getAlias is looked up by reflection. On any of the caught failures,
                        // localName keeps its default and processing continues.
                        Method getAliasName = device.getClass().getMethod("getAlias");
                        if (getAliasName != null) {
                            String invoke = (String) getAliasName.invoke(device);
                            dataBean.localName = TextUtils.isEmpty(invoke) ? "" : invoke;
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (uuid != null) {
                        for (Parcelable u : uuid) {
                            dataBean.advertisServiceUUIDs.add(u.toString());
                            LogUtils.d("UUID :" + u.toString());
                        }
                    } else {
                        LogUtils.d("UUID : null");
                    }
                    //添加数据
                    jsCreateBluetoothDevicesBean.devices.add(dataBean);
                    // Removes any earlier entry with the same deviceId before appending. Each
                    // device therefore appears once, holding its latest data, at the end of the
                    // list.
                    for (int i = 0; i < jsCreateBluetoothDevicesAllListBean.devices.size(); i++) {
                        if (jsCreateBluetoothDevicesAllListBean.devices.get(i).deviceId.equals(dataBean.deviceId)) {
                            jsCreateBluetoothDevicesAllListBean.devices.remove(i);
                            break;
                        }
                    }
                    jsCreateBluetoothDevicesAllListBean.devices.add(dataBean);
                    // Each UUID broadcast posts its own delayed push. The first push to run sends
                    // every bean batched so far and clears the batch. With interval 500 and three
                    // broadcasts inside 500 ms, the first push sends all three and the next two
                    // send an empty devices list.
                    handler.postDelayed(() -> {
                        webView.loadJs(onBluetoothDeviceFoundCallback,
                                "null",
                                gson.toJson(jsCreateBluetoothDevicesBean));
                        jsCreateBluetoothDevicesBean.devices.clear();
                    }, interval);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: //蓝牙打开或关闭
                    // Fires for every adapter state broadcast, including the intermediate
                    // turning-on and turning-off states; available reflects BluetoothUtils at that
                    // moment.
                    webView.loadJs(onBluetoothAdapterStateChangeCallback, "null", getOnBluetoothAdapterStateChangeJson());
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: //开始搜索
                    LogUtils.d("开始搜索");
                    if (!discovering) {
                        discovering = true;
                        webView.loadJs(onBluetoothAdapterStateChangeCallback, "null", getOnBluetoothAdapterStateChangeJson());
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: //搜索结束搜索
                    LogUtils.d("搜索结束");
                    //判断回调
                    if (discovering) {
                        discovering = false;
                        webView.loadJs(onBluetoothAdapterStateChangeCallback, "null", getOnBluetoothAdapterStateChangeJson());
                    }
                    // Starts an SDP UUID fetch for every deviceList entry, so a device kept as a
                    // duplicate is fetched again. The ACTION_UUID results are the only source of
                    // device-found pushes, so JS hears of devices only after a scan ends.
                    for (int i = 0; i < deviceList.size(); i++) {
                        BluetoothDevice device1 = deviceList.get(i).device;
                        LogUtils.d("广播uuid是否成功：" + device1.fetchUuidsWithSdp());
                        LogUtils.d(device1.getName() + " | " + device1.getAddress());
                    }
                    break;
            }
        }
    };

    /**
     * Pairs a device with the RSSI from the ACTION_FOUND broadcast that produced this entry.
     */
    public static class ReceiverDevice {
        public BluetoothDevice device;
        public short rssi;

        public ReceiverDevice(BluetoothDevice bluetoothDevice, short rssi) {
            this.device = bluetoothDevice;
            this.rssi = rssi;
        }
    }
}
