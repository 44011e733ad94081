// Stand-in for the radios of the device that hosts the app, for the start command: Robolectric's
// Bluetooth adapter, Bluetooth device and connectivity shadows, with what the device's own stack
// would add: a classic inquiry that finds the devices in range (Devices.classic) and ends, no LE scanner
// while Bluetooth is off, bonding
// with a pin, the service discovery of a classic device, the notifications a BLE connection turned
// on, and joining a Wi-Fi network in range
// when its passphrase is right, and the routing of readers' commands to the AIDs a card
// emulation service registers.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.shadows.ShadowBasicTagTechnology;
import com.tencent.core.util.ByteUtils;
import org.robolectric.shadows.ShadowIsoDep;
import android.nfc.tech.IsoDep;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiNetworkSpecifier;
import android.nfc.cardemulation.CardEmulation;
import android.os.Handler;
import android.os.Looper;
import android.os.PatternMatcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowCardEmulation;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Radios {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** An inquiry finds each classic device in range and ends a second later. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @RealObject
        BluetoothAdapter adapter;

        @Implementation
        @Override
        protected boolean startDiscovery() {
            if (!super.startDiscovery()) {
                return false;
            }
            MAIN.post(() -> {
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                for (Devices.Peripheral p : Devices.inRange()) {
                    if (!p.le) {
                        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(p.address))
                                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) p.rssi));
                    }
                }
                MAIN.postDelayed(() -> {
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                    }
                }, 1000);
            });
            return true;
        }

        /** As on a device, no LE scanner while Bluetooth is off. */
        @Implementation
        protected BluetoothLeScanner getBluetoothLeScanner() {
            return adapter.isEnabled() ? reflector(Real.class, adapter).getBluetoothLeScanner() : null;
        }
    }

    @ForType(BluetoothAdapter.class)
    interface Real {
        @Direct
        BluetoothLeScanner getBluetoothLeScanner();
    }

    /** Bonding succeeds with the device's pin; service discovery answers with its UUIDs. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        @Implementation
        @Override
        protected boolean createBond() {
            Devices.Peripheral p = Devices.find(device.getAddress());
            boolean paired = p != null && p.pin != null && getPin() != null && p.pin.equals(new String(getPin()));
            MAIN.post(() -> {
                setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
                if (paired) {
                    Devices.bond(device);
                }
                System.out.println("device: " + device.getAddress() + (paired ? " paired" : " refused the pin"));
                broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            });
            return true;
        }

        @Implementation
        @Override
        protected boolean fetchUuidsWithSdp() {
            super.fetchUuidsWithSdp();
            MAIN.post(() -> broadcast(new Intent(BluetoothDevice.ACTION_UUID)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_UUID, device.getUuids())));
            return true;
        }
    }

    /** A connection hears a characteristic's notifications once the app turned them on for it. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        final Set<UUID> notifying = new HashSet<>();

        @Implementation
        @Override
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
            if (enable) {
                notifying.add(characteristic.getUuid());
            } else {
                notifying.remove(characteristic.getUuid());
            }
            return super.setCharacteristicNotification(characteristic, enable);
        }
    }

    /** A Wi-Fi network request joins the network in range of that SSID when the passphrase fits. */
    @Implements(ConnectivityManager.class)
    public static class Network extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            if (request.getNetworkSpecifier() instanceof WifiNetworkSpecifier) {
                WifiNetworkSpecifier specifier = (WifiNetworkSpecifier) request.getNetworkSpecifier();
                PatternMatcher ssid = ReflectionHelpers.getField(specifier, "ssidPatternMatcher");
                WifiConfiguration config = ReflectionHelpers.getField(specifier, "wifiConfiguration");
                String passphrase = config.preSharedKey == null ? null : config.preSharedKey.replaceAll("^\"|\"$", "");
                MAIN.post(() -> Devices.joinWifi(ssid.getPath(), passphrase, callback));
            }
        }
    }

    /** The AIDs each card emulation service registered, for routing the readers' commands. */
    @Implements(CardEmulation.class)
    public static class Card extends ShadowCardEmulation {
        static final Map<String, ComponentName> AIDS = new HashMap<>();

        @Implementation
        protected boolean registerAidsForService(ComponentName service, String category, List<String> aids) {
            for (String aid : aids) {
                AIDS.put(aid.toUpperCase(), service);
            }
            return true;
        }

        @Implementation
        protected boolean removeAidsForService(ComponentName service, String category) {
            return AIDS.values().removeIf(service::equals);
        }
    }

    /** The tag that "nfc TEXT" puts in range, over ISO-DEP: it takes each command (printed) and answers 90 00. */
    @Implements(IsoDep.class)
    public static class Chip extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            return Tech.answer(data);
        }
    }

    /** The same tag over its other technologies. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class Tech extends ShadowBasicTagTechnology {
        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) {
            return answer(data);
        }

        static byte[] answer(byte[] data) {
            System.out.println("device: the tag got " + ByteUtils.bytesToHex(data));
            return new byte[]{(byte) 0x90, 0x00};
        }
    }
}
