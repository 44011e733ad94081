/*
 * Static Bluetooth helpers. They read and toggle the default adapter, ask the user to turn it on,
 * request the runtime permissions needed for scanning and connecting, and check the bonded-device
 * list. The adapter is fetched again on each call and nothing is cached. checkBluetoothPermission
 * shares its permission list with checkBlePermission.
 */
package com.tencent.core.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Build;

import com.tencent.base.listener.ActivityForResultListener;
import com.tencent.base.manager.PermissionManager;
import com.tencent.core.activity.EventActivity;
import com.tencent.core.listener.OnPermissionResultListener;

public class BluetoothUtils {

    /**
     * Request code of the system prompt that turns Bluetooth on.
     */
    public static final int REQUEST_ENABLE = 8;

    public static boolean isOpenBluetooth() {
        // The default adapter is null on devices without Bluetooth, and that case reads as off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer goes to listener.
     */
    public static void openBluetooth(EventActivity activity, ActivityForResultListener listener) {
        // The system prompt runs under REQUEST_ENABLE, and EventActivity receives the answer for
        // listener.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE, listener);
    }

    public static void closeBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    /**
     * Location, plus scan and connect from Android 12, which BLE scans and connections need.
     */
    public static void checkBlePermission(Activity activity, OnPermissionResultListener listener) {
        // Android 12 (API S) added BLUETOOTH_SCAN and BLUETOOTH_CONNECT as runtime permissions.
        // Older versions need only fine location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // accept maps to onSuccess, and refuse maps to onFailure with a fixed message.
        PermissionManager.getInstance().checkPermission(activity, permissions, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                listener.onSuccess();
            }

            @Override
            public void refuse() {
                listener.onFailure("没有蓝牙权限");
            }
        });
    }

    /**
     * Classic discovery needs the same permissions as BLE.
     */
    public static void checkBluetoothPermission(Activity activity, OnPermissionResultListener listener) {
        checkBlePermission(activity, listener);
    }

    public static boolean isPaired(Activity activity, String deviceId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Addresses are compared case-insensitively, so "aa:bb:cc:dd:ee:ff" matches a bonded
        // "AA:BB:CC:DD:EE:FF".
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the MTU for the connection.
     */
    public static void setMut(BluetoothGatt gatt, int mtu) {
        // The negotiated size is reported later through the GATT callback's onMtuChanged, not by
        // this call.
        gatt.requestMtu(mtu);
    }
}
