/*
 * Bridges Bluetooth Low Energy requests from a web page to Android's Bluetooth APIs, and answers
 * each request by loading a JavaScript callback named in it through the web view. Each public
 * request method checks the device address and asks BluetoothUtils for permission. It then opens a
 * GATT connection whose callback object (GattCallback, or CharacteristicGattCallback for a single
 * characteristic) drives the connect, the delayed service discovery, the operation and the close.
 * Replies go to loadJs as an error JSON string and a result string, with "null" in whichever slot
 * is unused. Shared state covers the listener names set by the on/off methods, the MTU applied
 * after discovery, the pending pairing receiver, and two maps of connections kept open so
 * closeBLEConnection and release can close them later.
 */
package com.tencent.core.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.EventActivity;
import com.tencent.core.bean.jsbean.JsBLEBean;
import com.tencent.core.bean.jsbean.JsCreateGetBLEDeviceCharacteristicsBean;
import com.tencent.core.bean.jsbean.JsCreateGetBLEDeviceServicesBean;
import com.tencent.core.listener.OnPermissionResultListener;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.util.BluetoothUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JsBleHelper {
    /**
     * Supplies the context for system services, for receiver registration and for every
     * connectGatt call.
     */
    private EventActivity activity;
    /**
     * Every reply passes through its loadJs, which takes the callback name, then an error JSON or
     * "null", then a result JSON or "null".
     */
    private BaseWebView webView;
    /**
     * Serializes the services and characteristics beans into the result JSON.
     */
    private final Gson gson;

    /**
     * Obtained once in the constructor from BluetoothManager; all getRemoteDevice, discovery and
     * address work goes through it.
     */
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Names of the JavaScript listeners stored by onBLEConnectionStateChange and
     * onBLECharacteristicValueChange; each is null after its off call.
     */
    private String onBLEConnectionStateChangeCallback;
    private String onBLECharacteristicValueChangeCallback;

    /**
     * The Client Characteristic Configuration descriptor, which switches a characteristic's
     * notifications on and off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Default connection timeout in milliseconds (20000 ms = 20 s); createBLEConnection passes it
     * to StringUtils.getInteger as the fallback for the request's own timeout.
     */
    private int time = 20000;
    /**
     * Runs the connection timeout and the delayed RSSI read; its thread is whatever the caller's
     * handler is bound to.
     */
    private Handler handler;
    /**
     * MTU passed to BluetoothUtils.setMut after every service discovery; it starts at 23, and
     * setBLEMTU replaces it with a value from 22 to 512.
     */
    private int mtu = 23;
    /**
     * The pairing receiver currently registered, or null; unMakeBluetoothPairReceiver relies on
     * that null to avoid a second unregister.
     */
    private MakeBluetoothPairReceiver makeBluetoothPairReceiver;
    /**
     * The connections opened by startBLEConnection, one a device. The read, write, RSSI, services
     * and characteristics calls each open their own GATT connection and close it through their
     * callbacks once answered; notify keeps its own open for the notifications.
     */
    private final Map<String, BluetoothGatt> bluetoothGatts = new HashMap<>();
    /** The connections notify turned notifications on through, by device and characteristic. */
    private final Map<String, BluetoothGatt> notifyGatts = new HashMap<>();
    /**
     * Callback of the latest createBLEConnection; the timeout task captures its own reference, so
     * a later call replacing this field leaves an earlier timeout checking its own request.
     */
    private GattCallback connectionGattCallback;


    /**
     * Only stores its arguments and fetches the adapter; it checks no permission and opens no
     * connection.
     */
    public JsBleHelper(BaseWebView webView, EventActivity activity, Handler handler) {
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
        gson = new Gson();
        bluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }


    /**
     * Pairing starts only after checkBlePermission reports success; a refusal is answered by
     * OnPermissionResultListenerImpl.onFailure with the same callback name.
     */
    public void makeBluetoothPair(final JsBLEBean jsbean) {//配对
        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        startMakeBluetoothPair(jsbean);
                    }
                });


    }


    /**
     * The address is validated before any permission prompt, so a malformed deviceId is answered
     * at once with error code 5.
     */
    public void createBLEConnection(final JsBLEBean jsbean) {
        if (!checkedDeviceId(jsbean.data.deviceId, jsbean.callback)) return;
        // each call waits its own timeout (ms), or the default
        final int timeout = StringUtils.getInteger(jsbean.data.timeout, time);
        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        // Runs only on permission success; the timeout captured above is used for
                        // this connection attempt.
                        startBLEConnection(jsbean.data.deviceId, jsbean.callback, timeout);
                    }
                });
    }

    /**
     * Result path: connect, discover services 1 s after connecting, find the characteristic in
     * CharacteristicGattCallback, then start the read. The request callback gets success as soon
     * as the read is issued, while the value itself goes to the value-change listener from
     * onCharacteristicRead.
     */
    public void readBLECharacteristicValue(final JsBLEBean jsbean) {
        final String deviceId = jsbean.data.deviceId;
        final String characteristicId = jsbean.data.characteristicId;
        final String serviceId = jsbean.data.serviceId;
        if (!checkedDeviceId(deviceId, jsbean.callback)) return;

        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);
                        // false for autoConnect asks for a direct connection attempt; this
                        // connection belongs to this one request and is closed after the read.
                        remoteDevice.connectGatt(activity, false, new CharacteristicGattCallback(jsbean.callback, serviceId, characteristicId) {
                            @Override
                            public void onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                                // Only starts the read; the bytes arrive asynchronously in
                                // onCharacteristicRead below.
                                gatt.readCharacteristic(characteristic);
                                LogUtils.d("readData:读了一次数据！");
                            }

                            @Override
                            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                                super.onCharacteristicRead(gatt, characteristic, status);
                                String uuid = characteristic.getUuid().toString();
                                // Only the requested characteristic is forwarded, compared without
                                // regard to case; the connection is closed in either case.
                                if (uuid.equalsIgnoreCase(characteristicId)) {
                                    bleCharacteristicValueChangeCallback(deviceId, serviceId, characteristicId, characteristic);
                                }
                                close(gatt);
                            }
                        });
                    }
                });
    }

    public void writeBLECharacteristicValue(final JsBLEBean jsbean) {
        final String deviceId = jsbean.data.deviceId;
        final String characteristicId = jsbean.data.characteristicId;
        final String serviceId = jsbean.data.serviceId;
        List<Byte> value = jsbean.data.value;
        // Each Byte of the request's list is unboxed in order into the array, e.g. [1, 127]
        // becomes a two-byte array; an empty list gives an empty array.
        byte[] bytes = new byte[value.size()];
        for (int i = 0; i < value.size(); i++) {
            bytes[i] = value.get(i);
        }


        if (!checkedDeviceId(jsbean.data.deviceId, jsbean.callback)) return;

        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);
                        // Same connect/discover path as the read; success is reported once the
                        // write has been issued, and the write completion then forwards the
                        // characteristic to the value-change listener.
                        remoteDevice.connectGatt(activity, false, new CharacteristicGattCallback(jsbean.callback, serviceId, characteristicId) {
                            @Override
                            public void onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                                // The value is set on the characteristic before
                                // writeCharacteristic sends it; completion arrives in
                                // onCharacteristicWrite.
                                characteristic.setValue(bytes);
                                gatt.writeCharacteristic(characteristic);
                                LogUtils.d("writeData:写了一次数据！");
                            }

                            @Override
                            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                                super.onCharacteristicWrite(gatt, characteristic, status);
                                String uuid = characteristic.getUuid().toString();
                                if (uuid.equalsIgnoreCase(characteristicId)) {
                                    // The written characteristic goes to the value-change
                                    // listener, so the listener receives the value just sent.
                                    bleCharacteristicValueChangeCallback(deviceId, serviceId, characteristicId, characteristic);
                                }
                                close(gatt);
                            }
                        });
                    }
                });


    }

    /**
     * Turns notifications on or off for one characteristic. Turning them on keeps the GATT
     * connection open in notifyGatts so onCharacteristicChanged keeps firing; turning them off
     * closes both the stored connection and the one opened for this request.
     */
    public void notifyBLECharacteristicValueChange(final JsBLEBean jsbean) {
        final String deviceId = jsbean.data.deviceId;
        final String characteristicId = jsbean.data.characteristicId;
        final String serviceId = jsbean.data.serviceId;
        // The request's state string is turned into a boolean by StringUtils.getBoolean; true
        // enables notifications and false disables them.
        final boolean state = StringUtils.getBoolean(jsbean.data.state);
        if (!checkedDeviceId(jsbean.data.deviceId, jsbean.callback))
            return;

        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);
                        remoteDevice.connectGatt(activity, false,
                                new CharacteristicGattCallback(jsbean.callback, serviceId, characteristicId) {
                                    @Override
                                    public void onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                                        // setCharacteristicNotification only changes local
                                        // delivery on Android; the device starts or stops sending
                                        // when the Client Characteristic Configuration descriptor
                                        // is written below, so both steps are needed.
                                        gatt.setCharacteristicNotification(characteristic, state);
                                        byte[] value;
                                        if (state) {
                                            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                                        } else
                                            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                                        // When the characteristic lists no such descriptor, a
                                        // fresh descriptor with the same UUID is built and written
                                        // instead.
                                        if (descriptor == null)
                                            descriptor = new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                                        descriptor.setValue(value);
                                        gatt.writeDescriptor(descriptor);
                                        // off closes the connection that on kept and its own; a later on takes the place of an earlier one
                                        String key = deviceId + characteristic.getUuid();
                                        // The key is the address followed by the UUID, e.g.
                                        // "00:11:22:33:44:55" + "0000ffe1-…". On "on", put returns
                                        // any earlier connection under that key and close shuts
                                        // it, while the new one stays open. On "off", remove
                                        // returns the stored connection; close ignores a null.
                                        close(state ? notifyGatts.put(key, gatt) : notifyGatts.remove(key));
                                        // On "off" the connection opened for this request is also
                                        // closed, so nothing stays open for this characteristic.
                                        if (!state) close(gatt);
                                        LogUtils.d("接收通知特征值消息");
                                    }

                                    @Override
                                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                                        super.onCharacteristicChanged(gatt, characteristic);
                                        bleCharacteristicValueChangeCallback(deviceId, serviceId, characteristicId, characteristic);
                                    }
                                });
                    }
                });
    }
    /**
     * Only one listener name is held; a later call replaces the earlier one.
     */
    public void onBLEConnectionStateChange(String callback) {
        this.onBLEConnectionStateChangeCallback = callback;
    }
    /**
     * After this, connection-state events are still passed to loadJs, but with a null callback
     * name.
     */
    public void offBLEConnectionStateChange() {
        this.onBLEConnectionStateChangeCallback = null;
    }

    public void onBLECharacteristicValueChange(String callback) {
        this.onBLECharacteristicValueChangeCallback = callback;
    }
    public void offBLECharacteristicValueChange() {
        this.onBLECharacteristicValueChangeCallback = null;
    }

    /**
     * RSSI comes from one of two paths chosen by bond state: a GATT RSSI read for bonded devices,
     * or a classic discovery scan for the rest.
     */
    public void getBLEDeviceRSSI(final JsBLEBean jsbean) {//获取信号强度RSSI
        final String deviceId = jsbean.data.deviceId;
        if (!checkedDeviceId(deviceId, jsbean.callback)) {
            return;
        }


        // Uses BluetoothUtils.checkBluetoothPermission, not the checkBlePermission the other
        // requests use.
        BluetoothUtils.checkBluetoothPermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {


                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);
                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            remoteDevice.connectGatt(activity, false, new GattCallback(jsbean.callback) {
                                @Override
                                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                                    // The parent reports connection errors and schedules
                                    // discovery; the RSSI read is posted 1000 ms after every
                                    // connection state change reported here.
                                    super.onConnectionStateChange(gatt, status, newState);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            gatt.readRemoteRssi();
                                        }
                                    }, 1000L);


                                }

                                @Override
                                public void onReadRemoteRssi(BluetoothGatt gatt2, int rssi, int status) {
                                    super.onReadRemoteRssi(gatt2, rssi, status);
                                    LogUtils.d("onReadRemoteRssi：" + rssi);
                                    // With rssi -60 the result is {"RSSI":-60}; the connection is
                                    // then closed, because it exists only for this read.
                                    webView.loadJs(jsbean.callback, "null", "{\"RSSI\":" + rssi + "}");
                                    close(gatt2);
                                }
                            });
                        } else {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(BluetoothDevice.ACTION_FOUND);
                            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                            // A new receiver is registered for each request; it unregisters itself
                            // once it has answered.
                            activity.registerReceiver(new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    String action = intent.getAction();
                                    if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                                        //获取额外数据
                                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                        // The name is only logged; the address comparison below
                                        // runs whether or not the device has a name.
                                        if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                                            LogUtils.d(bluetoothDevice.getName());
                                            LogUtils.d(bluetoothDevice.getAddress());
                                        }
                                        String address = bluetoothDevice.getAddress();
                                        if (address.equals(deviceId)) {
                                            short rssi = 0;
                                            // The RSSI comes from the discovery broadcast itself,
                                            // with 0 when the extra is absent.
                                            rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                                            webView.loadJs(jsbean.callback, "null", "{\"RSSI\":" + rssi + "}");
                                            // The receiver is unregistered when the wanted device
                                            // is found, or when the discovery ends without it.
                                            activity.unregisterReceiver(this);
                                        }
                                    } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                                        // Discovery ended without a broadcast for deviceId, so the
                                        // request gets error -1.
                                        webView.loadJs(jsbean.callback, BaseApiManager.getErrorJson(-1, "未搜到到该设备"), "null");
                                        activity.unregisterReceiver(this);
                                    }
                                }

                            }, filter);
                            // A running discovery is cancelled first so that startDiscovery begins
                            // a fresh scan for this request.
                            if (bluetoothAdapter.isDiscovering()) {
                                bluetoothAdapter.cancelDiscovery();
                            }
                            bluetoothAdapter.startDiscovery();
                        }


                    }
                });

    }

    /**
     * Connects, waits for service discovery, then lists every service with its UUID and whether it
     * is primary; the connection is closed after the reply whatever the outcome.
     */
    public void getBLEDeviceServices(final JsBLEBean jsbean) {//获取蓝牙设备所有服务
        final String deviceId = jsbean.data.deviceId;
        if (!checkedDeviceId(deviceId, jsbean.callback)) {
            return;
        }


        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);
                        remoteDevice.connectGatt(activity, false,
                                new GattCallback(jsbean.callback) {
                                    @Override
                                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                                        super.onServicesDiscovered(gatt, status);
                                        if (status == BluetoothGatt.GATT_SUCCESS) {
                                            List<BluetoothGattService> services = gatt.getServices();
                                            JsCreateGetBLEDeviceServicesBean bean = new JsCreateGetBLEDeviceServicesBean();
                                            for (BluetoothGattService service : services) {
                                                JsCreateGetBLEDeviceServicesBean.DataBean dataBean = new JsCreateGetBLEDeviceServicesBean.DataBean();
                                                dataBean.uuid = service.getUuid().toString();
                                                // isPrimary is true only for SERVICE_TYPE_PRIMARY;
                                                // secondary services give false.
                                                dataBean.isPrimary = service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY;
                                                bean.services.add(dataBean);
                                            }
                                            webView.loadJs(jsbean.callback, "null", gson.toJson(bean));
                                            // Clearing the field means a later disconnect, which
                                            // GattCallback reports through this field, passes a
                                            // null name instead of this request's callback.
                                            jsbean.callback = null;
                                        } else {
                                            webView.loadJs(jsbean.callback, BaseApiManager.getErrorJson(-1, "获取错误"), "null");
                                        }
                                        // The connection exists only for this request, so it is
                                        // closed after the success or the error reply.
                                        close(gatt);
                                    }
                                });
                    }
                });
    }

    /**
     * Connects, discovers services, finds the service whose UUID matches serviceId, and returns
     * each of its characteristics with a comma-separated list of its read, write, notify and
     * indicate properties.
     */
    public void getBLEDeviceCharacteristics(final JsBLEBean jsbean) {//获取蓝牙设备所有特征值
        final String deviceId = jsbean.data.deviceId;
        final String serviceId = jsbean.data.serviceId;

        if (!checkedDeviceId(deviceId, jsbean.callback)) {
            return;
        }

        BluetoothUtils.checkBlePermission(activity,
                new OnPermissionResultListenerImpl(jsbean.callback) {
                    @Override
                    public void onSuccess() {
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);
                        remoteDevice.connectGatt(activity, false,
                                new GattCallback(jsbean.callback) {
                                    @Override
                                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                                        super.onServicesDiscovered(gatt, status);
                                        if (status == BluetoothGatt.GATT_SUCCESS) {
                                            List<BluetoothGattService> services = gatt.getServices();
                                            JsCreateGetBLEDeviceCharacteristicsBean bean = new JsCreateGetBLEDeviceCharacteristicsBean();
                                            BluetoothGattService gattService = null;
                                            for (BluetoothGattService service : services) {
                                                UUID uuid = service.getUuid();
                                                String string = uuid.toString();
                                                // serviceId matches in either case, as in the read
                                                // and write calls.
                                                if (string.equalsIgnoreCase(serviceId)) {
                                                    // The service is looked up again through
                                                    // gatt.getService with the UUID parsed from
                                                    // serviceId; its characteristics are listed only
                                                    // when that lookup returns non-null.
                                                    gattService = gatt.getService(UUID.fromString(serviceId));
                                                    if (gattService != null) {
                                                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                                                        for (BluetoothGattCharacteristic c : characteristics) {
                                                            LogUtils.d("找到对应可读写特征");
                                                            JsCreateGetBLEDeviceCharacteristicsBean.DataBean dataBean = new JsCreateGetBLEDeviceCharacteristicsBean.DataBean();
                                                            dataBean.uuid = c.getUuid().toString();
                                                            // getProperties() is a bit mask: each property bit
                                                            // that is set counts, e.g. "read,write,notify".
                                                            int properties = c.getProperties();
                                                            StringBuilder names = new StringBuilder();
                                                            if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) names.append(",read"); //该特征值支持读
                                                            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) names.append(",write");
                                                            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) names.append(",notify");
                                                            if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) names.append(",indicate");
                                                            // Example: PROPERTY_READ (0x02) plus PROPERTY_NOTIFY
                                                            // (0x10) builds ",read,notify", and substring(1)
                                                            // gives "read,notify". With none of the four bits
                                                            // set, properties is null.
                                                            dataBean.properties = names.length() > 0 ? names.substring(1) : null;
                                                            bean.characteristics.add(dataBean);
                                                        }
                                                    }
                                                    webView.loadJs(jsbean.callback, "null", gson.toJson(bean));
                                                    // Cleared after replying, so any later loadJs on
                                                    // this field passes a null name.
                                                    jsbean.callback = null;
                                                }
                                            }
                                            // no service of the device has serviceId
                                            webView.loadJs(jsbean.callback, BaseApiManager.getErrorJson(-1, "获取错误"), "null");
                                        } else {
                                            webView.loadJs(jsbean.callback, BaseApiManager.getErrorJson(-1, "获取错误"), "null");
                                        }
                                        close(gatt);
                                    }
                                });
                    }
                });
    }

    /**
     * The address is checked first, so a malformed deviceId gets error 5 before the map is
     * consulted.
     */
    public void closeBLEConnection(String deviceId, String callback) {//断开与指定蓝牙连接
        if (!checkedDeviceId(deviceId, callback)) {
            return;
        }
        // Only the connection that createBLEConnection opened to this device is closed; with none,
        // the reply is an error.
        BluetoothGatt bluetoothGatt = bluetoothGatts.remove(deviceId);
        if (bluetoothGatt == null) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "未连接该设备"), "null");
            return;
        }
        close(bluetoothGatt);
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * Meant for teardown of the owning screen; it leaves the listener names and the MTU as they
     * are.
     */
    public void release() {
        // The pairing receiver is unregistered first; then the connections from createBLEConnection
        // and notify are closed. Both steps are no-ops when nothing is open.
        unMakeBluetoothPairReceiver();
        // These connections stay in the maps after being closed; only closeBLEConnection and
        // notify remove entries.
        for (BluetoothGatt bluetoothGatt : bluetoothGatts.values()) {
            close(bluetoothGatt);
        }
        for (BluetoothGatt bluetoothGatt : notifyGatts.values()) {
            close(bluetoothGatt);
        }
    }

    /**
     * Does not touch any open connection; the value is stored and applied by GattCallback after
     * each later service discovery.
     */
    public void setBLEMTU(final JsBLEBean jsbean) {//设置蓝牙最大传输单元
        final String deviceId = jsbean.data.deviceId;
        final String mtu = jsbean.data.mtu;

        if (!checkedDeviceId(deviceId, jsbean.callback)) {
            return;
        }
        int integer = StringUtils.getInteger(mtu);
        // The accepted range is 22 to 512 inclusive: "100" is stored, while "600" or "10" gets
        // error code 5 and leaves mtu unchanged.
        if (integer > 512 || integer < 22) {
            webView.loadJs(jsbean.callback, BaseApiManager.getErrorJson(5, "mtu最大传输单元(22,512) 区间内"), "null");
            return;
        }
        this.mtu = integer;
        webView.loadJs(jsbean.callback, "null", "{\"success\":true}");
    }


    /**
     * Shared guard for the requests; on false it has already answered the callback with error 5.
     * BluetoothAdapter.checkBluetoothAddress needs the "00:11:22:AA:BB:CC" form with upper-case
     * hex, so lower-case addresses are rejected.
     */
    private boolean checkedDeviceId(String deviceId, String callback) {
        if (!BluetoothAdapter.checkBluetoothAddress(deviceId)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(5, "deviceId不合法，无法解析"), "null");
            return false;
        }
        return true;
    }

    /**
     * An already bonded device is answered with success at once. Otherwise the pairing receiver is
     * registered before createBond, so it catches the bond-state broadcasts that createBond
     * triggers, and it gives the final answer.
     */
    private void startMakeBluetoothPair(final JsBLEBean jsbean) {
        final String deviceId = jsbean.data.deviceId;
        // The PIN arrives Base64-encoded and is decoded before the address check runs.
        byte[] pin = Base64.decode(jsbean.data.pin, Base64.DEFAULT);
        if (!checkedDeviceId(deviceId, jsbean.callback)) return;
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);

        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            LogUtils.d("已经配对了");
            webView.loadJs(jsbean.callback, "null", "{\"success\":true}");
        } else {//未配对
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            // Kept in a field so unMakeBluetoothPairReceiver can unregister it on success, on
            // failure or from release.
            makeBluetoothPairReceiver = new MakeBluetoothPairReceiver(jsbean.callback);
            activity.registerReceiver(makeBluetoothPairReceiver, intentFilter);
            remoteDevice.setPin(pin);
            remoteDevice.createBond();
        }
    }

    /**
     * Only bonded devices are connected, as judged by BluetoothUtils.isPaired; an unbonded device
     * gets error code 7 without any connection attempt.
     */
    private void startBLEConnection(String deviceId, String callback, int timeout) {
        final boolean isBonded = BluetoothUtils.isPaired(activity, deviceId);
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceId);

        if (isBonded) {
            LogUtils.d(deviceId + "已经配对成功。直接请求连接");
            // A successful connection answers the request callback, then the connection state
            // listener; an error, or the timeout passing first, answers the callback with an error.
            connectionGattCallback = new GattCallback(callback) {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // The parent runs first. On a failing status it replies with an error, clears
                    // callback and closes, and the disconnected branch here then tells the state
                    // listener false.
                    super.onConnectionStateChange(gatt, status, newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        webView.loadJs(this.callback, "null", "{\"success\":true}");
                        // Clearing the callback marks the request as answered, so the timeout task
                        // below does nothing.
                        this.callback = null;
                        onBLEConnectionStateChangeCallback(deviceId, true);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onBLEConnectionStateChangeCallback(deviceId, false);
                    }
                }

            };
            // Storing this connection lets closeBLEConnection and release close it later; it takes
            // the place of one opened to this device before.
            close(bluetoothGatts.get(deviceId));
            // Stored before the connection completes, so closeBLEConnection can close even a
            // connection that is still pending.
            final BluetoothGatt bluetoothGatt = remoteDevice.connectGatt(activity, false, connectionGattCallback);
            bluetoothGatts.put(deviceId, bluetoothGatt);
            final GattCallback connecting = connectionGattCallback;
            // Fires once after timeout ms (20000 by default). If neither a connection nor an error
            // has cleared the callback by then, the request gets a timeout error and this
            // connection is closed.
            handler.postDelayed(() -> {
                if (connecting.callback != null) {
                    webView.loadJs(connecting.callback, BaseApiManager.getErrorJson(-1, "连接超时"), "null");
                    connecting.callback = null;
                    close(bluetoothGatt);
                }
            }, timeout);
        } else {
            LogUtils.d(deviceId + "没有配对开始搜索……");
            webView.loadJs(callback, BaseApiManager.getErrorJson(7, "要链接的蓝牙未配对，无法链接"), "null");
        }
    }

    /**
     * Answers success at once, before any search, then runs a classic discovery until deviceId is
     * seen or the scan ends. The receiver stops discovery and unregisters itself in both cases.
     */
    private void startSearch(final String deviceId, String callback) {//搜索指定设备
        webView.loadJs(callback, "null", "{\"success\":true}");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    //获取额外数据
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices reported without a name are skipped even when their address matches,
                    // so only a named device can end the search early.
                    if (TextUtils.isEmpty(bluetoothDevice.getName()))
                        return;

                    String address = bluetoothDevice.getAddress();
                    if (address.equals(deviceId)) {

                        LogUtils.d(bluetoothDevice.getName());
                        LogUtils.d(bluetoothDevice.getAddress());

                        LogUtils.d("已经搜索到了");
                        bluetoothAdapter.cancelDiscovery();

                        activity.unregisterReceiver(this);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    LogUtils.d("搜索完毕");
                    bluetoothAdapter.cancelDiscovery();

                    activity.unregisterReceiver(this);
                }
            }


        }, intentFilter);
        // Discovery is cancelled and restarted on the executor's networkIO thread, off the
        // caller's thread.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter.startDiscovery();
            }
        });
    }


    /**
     * Sends the characteristic's current bytes to the value-change listener. Arrays.toString
     * formats the signed bytes, e.g. {1, -2} becomes the string "[1, -2]", which is stored as a
     * JSON string value, not as an array.
     */
    private void bleCharacteristicValueChangeCallback(String deviceId, String serviceId, String characteristicId, BluetoothGattCharacteristic characteristic) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("serviceId", serviceId);
        jsonObject.addProperty("characteristicId", characteristicId);
        jsonObject.addProperty("value", Arrays.toString(characteristic.getValue()));
        webView.loadJs(onBLECharacteristicValueChangeCallback, "null", jsonObject.toString());
    }
    private void onBLEConnectionStateChangeCallback(String deviceId, boolean connected) {
        // Built by concatenation, e.g. {"deviceId":"00:11:22:33:44:55","connected":true}; deviceId
        // has passed checkedDeviceId, so it contains no quotes.
        String json = "{\"deviceId\":\"" + deviceId + "\",\"connected\":" + connected + "}";
        webView.loadJs(onBLEConnectionStateChangeCallback, "null", json);
    }

    /**
     * Shared GATT callback for the requests. It starts service discovery 1 s after a successful
     * connect, and on a failed connect or a disconnect it replies with an error, clears callback
     * and closes. callback is public so subclasses and the connection timeout can clear it once
     * the request is answered.
     */
    public class GattCallback extends BluetoothGattCallback {
        public String callback;

        public GattCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            LogUtils.d("onCharacteristicChanged");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            LogUtils.d("onCharacteristicRead");
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtils.d("onConnectionStateChange");

            // Any non-success status is treated as a failure, whatever newState is.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LogUtils.d("连接成功");
                    // Discovery runs 1000 ms later on the main handler instead of inside the
                    // callback.
                    ApplicationUtils.getMainHander().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean discoverServices = gatt.discoverServices();
                        }
                    }, 1000);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A clean disconnect also counts as an error for a request still waiting, e.g.
                    // "BluetoothGatt status 0".
                    webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "BluetoothGatt status " + status), "null");
                    callback = null;
                    close(gatt);
                    LogUtils.d("连接失败");
                }
            } else {
                webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "BluetoothGatt status " + status), "null");
                callback = null;
                close(gatt);
                LogUtils.d("连接失败");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            LogUtils.d("onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            LogUtils.d("onDescriptorWrite");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // The stored MTU is requested on every discovery, failed ones included. Subclasses
            // call super first, so the MTU request is issued before their own read, write or
            // descriptor call.
            BluetoothUtils.setMut(gatt, mtu);
            LogUtils.d("onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.d("查找连接的service成功：" + gatt.getServices().size());
            } else {
                // A failed discovery only closes here; the overriding callbacks send the reply.
                close(gatt);
                LogUtils.d("查找连接的service失败");
            }
        }
    }

    /**
     * Disconnect and close are posted to the main handler in that order. A null argument is
     * ignored, so map lookups can be passed in directly.
     */
    private void close(final BluetoothGatt gatt) {
        if (gatt != null) {
            ApplicationUtils.getMainHander().post(new Runnable() {
                @Override
                public void run() {
                    gatt.disconnect();
                    gatt.close();
                }
            });
        }
    }

    /**
     * Receives the bond-state broadcasts for a pending pairing. BOND_BONDED answers success and
     * BOND_NONE answers failure, and each of these unregisters the receiver; BOND_BONDING is only
     * logged.
     */
    public class MakeBluetoothPairReceiver extends BroadcastReceiver {
        private String callback;

        public MakeBluetoothPairReceiver(String callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {//配对状态
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        LogUtils.d("配对成功");
                        webView.loadJs(callback, "null", "{\"success\":true}");
                        unMakeBluetoothPairReceiver();
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        LogUtils.d("正在配对...");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        LogUtils.d("已解除配对");
                        webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "配对失败"), "null");
                        unMakeBluetoothPairReceiver();
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                // The pairing variant is only logged, with Integer.MIN_VALUE when the extra is
                // missing.
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
                LogUtils.d("ACTION_PAIRING_REQUEST：" + type);
            }
        }
    }

    /**
     * Public so the pairing receiver and release can both end the registration; it does nothing
     * when no receiver is pending.
     */
    public void unMakeBluetoothPairReceiver() {
        if (makeBluetoothPairReceiver != null) {
            activity.unregisterReceiver(makeBluetoothPairReceiver);
            // the receiver may only be unregistered once
            makeBluetoothPairReceiver = null;
        }
    }


    /**
     * Base for requests on one characteristic. After discovery it resolves serviceId and
     * characteristicId, then hands the characteristic to onCharacteristic, which subclasses
     * implement with the actual read, write or notify step.
     */
    public abstract class CharacteristicGattCallback extends GattCallback {
        private String serviceId;
        private String characteristicId;

        public CharacteristicGattCallback(String callback, String serviceId, String characteristicId) {
            super(callback);
            this.serviceId = serviceId;
            this.characteristicId = characteristicId;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Success is reported once onCharacteristic has run; a missing service or
            // characteristic is an error, and its connection is closed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // serviceId and characteristicId must be full UUID strings; UUID.fromString throws
                // IllegalArgumentException for any other format.
                BluetoothGattService gattService = gatt.getService(UUID.fromString(serviceId));
                BluetoothGattCharacteristic characteristic = gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristicId));
                if (characteristic != null) {
                    onCharacteristic(gatt, characteristic);
                    webView.loadJs(callback, "null", "{\"success\":true}");
                } else {
                    webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "未找到该服务或特征值"), "null");
                    close(gatt);
                }
            } else {
                webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "获取错误"), "null");
            }
            // answered once: a later drop of the connection is not this call's error
            callback = null;
        }

        public abstract void onCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /**
     * Subclasses supply onSuccess with the request itself; a refused permission answers the stored
     * callback with error -1 and the message from the permission check.
     */
    public abstract class OnPermissionResultListenerImpl implements OnPermissionResultListener {
        private String callback;

        public OnPermissionResultListenerImpl(String callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(String msg) {
            final String errorJson = BaseApiManager.getErrorJson(-1, msg);
            webView.loadJs(callback, errorJson, "null");
        }
    }

}
