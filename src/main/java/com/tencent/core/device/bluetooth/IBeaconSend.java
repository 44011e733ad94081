/*
 * Advertises a fixed iBeacon-style payload over Bluetooth LE and reports the outcome through
 * toasts and logs. startAdvertise fetches the adapter's advertiser and stores it in the advertiser
 * field. It then starts that advertiser with settings from createAdvertiseSettings and a payload
 * from createAdvertiseData, which uses getIdAsByte for the UUID. The shared advCallback receives
 * the start result, and that same instance is what stopAdvertise passes to stopAdvertising, since
 * Android identifies an advertisement by its callback. The context field, taken from
 * ApplicationUtils at construction, is only used for the toasts.
 */
package com.tencent.core.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.widget.Toast;

import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.core.util.ApplicationUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class IBeaconSend {

    private final Context context;
    private BluetoothLeAdvertiser advertiser;

    /**
     * Fixed UUID written into every payload this class builds.
     */
    private static final String BEACON_UUID = "0000180d-0000-1000-8000-00805f9b34fb";

    public IBeaconSend() {
        context = ApplicationUtils.getContext();
    }

    /**
     * Clears advertiser after stopping so a second call does nothing.
     */
    private void stopAdvertise() {
        if (advertiser != null) {
            advertiser.stopAdvertising(advCallback);
            advertiser = null;
        }
    }

    /**
     * High power and low-latency mode are fixed; a timeout of 0 means Android advertises with no
     * time limit.
     */
    public AdvertiseSettings createAdvertiseSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder mSettingsbuilder = new AdvertiseSettings.Builder()
                .setConnectable(connectable)
                .setTimeout(timeoutMillis)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        AdvertiseSettings mAdvertiseSettings = mSettingsbuilder.build();
        return mAdvertiseSettings;
    }

    /**
     * Builds a 23-byte payload: 0x02 and 0x15 at 0 and 1, UUID bytes at 2 to 17, major at 18-19,
     * minor at 20-21 and a signed reference power at 22; counted from the 0x02 byte, these are the
     * offsets IBeaconAccept parses from startByte+2.
     */
    private AdvertiseData createAdvertiseData(String beaconUUId) {
        ParcelUuid.fromString(beaconUUId);
        // Throws IllegalArgumentException if beaconUUId is not a valid UUID string.
        UUID uuid1 = UUID.fromString(beaconUUId);
        ByteBuffer byteBuffer = ByteBuffer.allocate(23);
        byte[] uuidBytes = getIdAsByte(uuid1);
        byteBuffer.put(0, (byte) 0x02);
        byteBuffer.put(1, (byte) 0x15);

        for (int i = 2; i <= 17; i++) {
            byteBuffer.put(i, uuidBytes[i - 2]);
        }
        // 0x0009 is split big-endian into high byte 0x00 and low byte 0x09; minor 0x0006 below is
        // split the same way.
        short major = 0x0009;
        byteBuffer.put(18, (byte) ((major & 0xFF00) >> 8));
        byteBuffer.put(19, (byte) (major & 0xFF));

        short minor = 0x0006;
        byteBuffer.put(20, (byte) ((minor & 0xFF00) >> 8));
        byteBuffer.put(21, (byte) (minor & 0xFF));
        // -75 is stored as byte 0xB5 and read back as -75 by a signed byte read.
        byteBuffer.put(22, (byte) -75); // reference RSSI


        AdvertiseData.Builder mDataBuilder = new AdvertiseData.Builder();
        // With its length, type and two ID bytes, this manufacturer data takes 27 bytes, within
        // the 31-byte advertising limit that error code 1 reports.
        mDataBuilder.addManufacturerData(0xb0, byteBuffer.array());
        AdvertiseData mAdvertiseData = mDataBuilder.build();
        return mAdvertiseData;
    }


    /**
     * ByteBuffer writes big-endian, so the 16 bytes follow the UUID's text order; 0000180d-...
     * starts 0x00 0x00 0x18 0x0d.
     */
    public byte[] getIdAsByte(UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * Shared by start and stop calls, so it must stay the same instance for stopAdvertising to
     * find the running advertisement.
     */
    private AdvertiseCallback advCallback = new AdvertiseCallback() {

        @Override
        public void onStartFailure(int errorCode) {
            LogUtils.d("onStartFailure errorCode：" + errorCode);
            // Codes 1 to 5 match AdvertiseCallback's ADVERTISE_FAILED_* constants; each gets a
            // fixed long toast and log line, while any other code shows the raw number.
            if (errorCode == 1) {
                Toast.makeText(IBeaconSend.this.context, "广播开启错误,数据大于31个字节", Toast.LENGTH_LONG).show();
                LogUtils.d("广播开启错误,数据大于31个字节");
            } else if (errorCode == 2) {
                Toast.makeText(IBeaconSend.this.context, "未能开始广播，没有广播实例", Toast.LENGTH_LONG).show();
                LogUtils.d("未能开始广播，没有广播实例");
            } else if (errorCode == 3) {
                Toast.makeText(IBeaconSend.this.context, "正在连接的，无法再次连接", Toast.LENGTH_LONG).show();
                LogUtils.d("正在连接的，无法再次连接");
            } else if (errorCode == 4) {
                Toast.makeText(IBeaconSend.this.context, "由于内部错误操作失败", Toast.LENGTH_LONG).show();
                LogUtils.d("由于内部错误操作失败");
            } else if (errorCode == 5) {
                Toast.makeText(IBeaconSend.this.context, "在这个平台上不支持此功能", Toast.LENGTH_LONG).show();
                LogUtils.d("在这个平台上不支持此功能");
            } else {
                Toast.makeText(IBeaconSend.this.context, "onStartFailure errorCode：" + errorCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingInEffect) {
            // Shows the power level, mode and timeout that Android reports as in effect.
            if (settingInEffect != null) {
                String msg = "onStartSuccess TxPowerLv="
                        + settingInEffect.getTxPowerLevel() + " mode=" + settingInEffect.getMode()
                        + " timeout=" + settingInEffect.getTimeout();
                LogUtils.d(msg);
                UIUtils.showToast(context, msg);
            } else {
                LogUtils.d("onStartSuccess, settingInEffect is null");
                UIUtils.showToast(ApplicationUtils.getContext(), "onStartSuccess, settingInEffect is null");
            }
        }
    };

    /**
     * mContext is only used to look up the BluetoothManager. getBluetoothLeAdvertiser returns null
     * when Bluetooth is off or LE advertising is unsupported, so it must be available before this
     * call. Calling again while advertising reuses advCallback and so fails with code 3.
     */
    public void startAdvertise(Context mContext){
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        advertiser = adapter.getBluetoothLeAdvertiser();
        advertiser.startAdvertising(createAdvertiseSettings(true,0),
                createAdvertiseData(BEACON_UUID),
                advCallback);
    }
}
