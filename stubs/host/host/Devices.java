// Stand-in for the hardware and system apps of the device that hosts the app, for the start
// command, on Robolectric's shadows: at start Bluetooth is on, the four motion sensors, NFC with
// card emulation, a fingerprint reader with an enrolled finger and a secure lock screen are there,
// no Wi-Fi network is in range, and the contacts and calendar providers hold one calendar. Input
// lines put a device state in place (see the README, "Devices"): Bluetooth on or off, a classic
// device or a BLE peripheral in range, its notifications and its going out of range, a beacon, a sensor reading, a Wi-Fi
// network, an NFC tag, a reader's command to the emulated card, a fingerprint, a contact, a
// stroke on the signature pad.
package host;

import android.nfc.tech.TagTechnology;
import android.nfc.Tag;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.io.BaseEncoding;
import com.tencent.core.view.SignView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

class Devices {

    /** A Bluetooth device in range: classic, or a BLE peripheral with one service. */
    static class Peripheral {
        String address;
        boolean le;
        int rssi;
        String pin;
        BluetoothGattService service;
    }

    private static final Map<String, Peripheral> RANGE = new LinkedHashMap<>();
    private static final Set<BluetoothDevice> BONDED = new HashSet<>();
    private static final List<android.net.wifi.ScanResult> WIFI = new ArrayList<>();
    private static final Map<String, String> PASSPHRASES = new LinkedHashMap<>();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context app = RuntimeEnvironment.getApplication();
    private final Supplier<Activity> front;
    private Messenger card;

    static Iterable<Peripheral> inRange() {
        return RANGE.values();
    }

    static Peripheral find(String address) {
        return RANGE.get(address);
    }

    static void bond(BluetoothDevice device) {
        BONDED.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(BONDED);
    }

    Devices(Supplier<Activity> front) {
        this.front = front;
        RANGE.clear();
        BONDED.clear();
        WIFI.clear();
        Radios.Card.AIDS.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(BONDED);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        wifiManager().setScanResults(WIFI);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // the device's key store and its BouncyCastle provider
        Security.addProvider(new DeviceKeyStore());
        Security.addProvider(new BouncyCastleProvider());
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(DeviceProvider.class).create(contacts);
        ProviderInfo calendar = new ProviderInfo();
        calendar.authority = CalendarContract.AUTHORITY;
        Robolectric.buildContentProvider(DeviceProvider.class).create(calendar);
        ContentValues device = new ContentValues();
        device.put(CalendarContract.Calendars.NAME, "device");
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, device);
    }

    private org.robolectric.shadows.ShadowWifiManager wifiManager() {
        return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    }

    /** "bluetooth on|off": the user switches Bluetooth. */
    void bluetooth(String rest) {
        boolean on = rest.trim().equals("on");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        Radios.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        System.out.println("device: Bluetooth " + (on ? "on" : "off"));
    }

    private Peripheral place(String address, String name, boolean le, int rssi) {
        Peripheral p = new Peripheral();
        p.address = address;
        p.le = le;
        p.rssi = rssi;
        RANGE.put(address, p);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(le ? BluetoothDevice.DEVICE_TYPE_LE : BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return p;
    }

    /** "classic ADDRESS NAME [RSSI [UUID ...]]": a classic device in range, found by inquiries. */
    void classic(String rest) {
        String[] a = rest.trim().split("\\s+");
        Peripheral p = place(a[0], a[1], false, a.length > 2 ? Integer.parseInt(a[2]) : -60);
        ParcelUuid[] uuids = new ParcelUuid[Math.max(0, a.length - 3)];
        for (int i = 3; i < a.length; i++) {
            uuids[i - 3] = ParcelUuid.fromString(a[i]);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(p.address)).setUuids(uuids);
        System.out.println("device: classic " + p.address + " " + a[1] + " in range");
    }

    /**
     * "ble ADDRESS NAME SERVICE CHARACTERISTIC [VALUE_HEX [PIN]]": a BLE peripheral in range with one
     * service and one characteristic (read, write, notify). Without PIN it is already bonded; with
     * one it pairs when given that pin.
     */
    void ble(String rest) {
        String[] a = rest.trim().split("\\s+");
        Peripheral p = place(a[0], a[1], true, -50);
        p.service = new BluetoothGattService(UUID.fromString(a[2]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(a[3]),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(a.length > 4 ? BaseEncoding.base16().decode(a[4].toUpperCase()) : new byte[0]);
        p.service.addCharacteristic(characteristic);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(p.address);
        if (a.length > 5) {
            p.pin = a[5];
        } else {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bond(device);
        }
        // a connection comes up a moment after it is asked for
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(p.service);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
            shadowOf(gatt).setRssi(p.rssi);
            // The connection always comes up with GATT_SUCCESS, whereas a real connection can fail
            // with another status.
            Radios.MAIN.post(() -> shadowOf(gatt).getGattCallback()
                    .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
        System.out.println("device: BLE " + p.address + " " + a[1] + " in range" + (p.pin == null ? ", bonded" : ""));
    }

    /**
     * "blevalue ADDRESS CHARACTERISTIC VALUE_HEX": the peripheral's value changes and it notifies the
     * open connections that turned its notifications on.
     */
    void bleValue(String rest) {
        String[] a = rest.trim().split("\\s+");
        Peripheral p = RANGE.get(a[0]);
        BluetoothGattCharacteristic characteristic = p.service.getCharacteristic(UUID.fromString(a[1]));
        characteristic.setValue(BaseEncoding.base16().decode(a[2].toUpperCase()));
        int heard = 0;
        for (BluetoothGatt gatt : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(p.address)).getBluetoothGatts()) {
            if (!shadowOf(gatt).isClosed() && ((Radios.Gatt) shadowOf(gatt)).notifying.contains(characteristic.getUuid())) {
                heard++;
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
            }
        }
        System.out.println("device: " + p.address + " notified " + heard + " connection(s)");
    }

    /**
     * "bleaway ADDRESS": the peripheral goes out of range (a bonded one stays bonded): each open
     * connection to it drops, and a new one never comes up.
     */
    void bleAway(String rest) {
        String address = rest.trim();
        RANGE.remove(address);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(null);
        int dropped = 0;
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (!shadowOf(gatt).isClosed()) {
                dropped++;
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
        System.out.println("device: BLE " + address + " out of range, " + dropped + " connection(s) dropped");
    }

    /** "beacon UUID MAJOR MINOR [RSSI [TXPOWER]]": an iBeacon advertises to the running scans. */
    void beacon(String rest) {
        String[] a = rest.trim().split("\\s+");
        int major = Integer.parseInt(a[1]);
        int minor = Integer.parseInt(a[2]);
        int rssi = a.length > 3 ? Integer.parseInt(a[3]) : -60;
        int txPower = a.length > 4 ? Integer.parseInt(a[4]) : -59;
        UUID uuid = UUID.fromString(a[0]);
        ByteBuffer ad = ByteBuffer.allocate(30);
        ad.put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15});
        ad.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        ad.putShort((short) major).putShort((short) minor).put((byte) txPower);
        // A real beacon advertises from its own address, but here the address is built from the
        // low bytes of major and minor, so major 1 minor 2 and major 1 minor 258 both give device
        // C0:FF:EE:00:01:02.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                String.format("C0:FF:EE:00:%02X:%02X", major & 0xff, minor & 0xff));
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), rssi, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        Set<ScanCallback> scans = scanner == null ? new HashSet<>() : shadowOf(scanner).getScanCallbacks();
        // Every running scan gets the result whatever ScanFilters it was started with, whereas
        // Android delivers to a scan only the results that match its filters; the callback type is
        // always CALLBACK_TYPE_ALL_MATCHES.
        for (ScanCallback scan : scans) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        System.out.println("device: beacon " + uuid + " " + major + "/" + minor + " heard by " + scans.size() + " scan(s)");
    }

    /** "sensor accelerometer|magnetic|gyroscope|orientation X Y Z": a reading of that sensor. */
    void sensor(String rest) {
        String[] a = rest.trim().split("\\s+");
        int type = a[0].equals("accelerometer") ? Sensor.TYPE_ACCELEROMETER : a[0].equals("magnetic") ? Sensor.TYPE_MAGNETIC_FIELD
                : a[0].equals("gyroscope") ? Sensor.TYPE_GYROSCOPE : Sensor.TYPE_ORIENTATION;
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        float[] values = {Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3])};
        // Accuracy is always SENSOR_STATUS_ACCURACY_HIGH, whereas real sensors report accuracy
        // that changes.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** The sensor service tells the rate each listener asks for (SENSOR_DELAY_*: 1 game, 2 ui, 3 normal). */
    @Implements(SensorManager.class)
    public static class Sensors extends ShadowSensorManager {
        @Implementation
        @Override
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            System.out.println("device: sensor " + sensor.getType() + " listened to at rate " + rate);
            return super.registerListener(listener, sensor, rate);
        }
    }

    /** "wifi SSID BSSID LEVEL [PASSPHRASE]": a Wi-Fi network in range (open without a passphrase). */
    void wifi(String rest) {
        String[] a = rest.trim().split("\\s+");
        android.net.wifi.ScanResult network = new android.net.wifi.ScanResult();
        network.SSID = a[0];
        network.BSSID = a[1];
        network.level = Integer.parseInt(a[2]);
        // Every network gets the same frequency, and any network given a passphrase announces the
        // same WPA2-PSK capabilities, whereas real scan results report each access point's own.
        network.frequency = 2412;
        network.capabilities = a.length > 3 ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
        WIFI.add(network);
        PASSPHRASES.put(a[0], a.length > 3 ? a[3] : null);
        wifiManager().setScanResults(WIFI);
        Radios.broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        System.out.println("device: Wi-Fi " + a[0] + " in range");
    }

    /** Joins the network in range named ssid when the passphrase fits (Radios.Network). */
    static void joinWifi(String ssid, String passphrase, ConnectivityManager.NetworkCallback callback) {
        for (android.net.wifi.ScanResult network : WIFI) {
            if (network.SSID.equals(ssid) && (PASSPHRASES.get(ssid) == null || PASSPHRASES.get(ssid).equals(passphrase))) {
                WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8))
                        .setBssid(network.BSSID).setRssi(network.level).build();
                info.setFrequency(network.frequency);
                Context app = RuntimeEnvironment.getApplication();
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
                System.out.println("device: joined Wi-Fi " + ssid);
                // Every join hands the callback a Network with the same id, 1, whereas Android
                // gives each network it connects its own.
                callback.onAvailable(ShadowNetwork.newInstance(1));
                Radios.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
                return;
            }
        }
        System.out.println("device: could not join Wi-Fi " + ssid);
        callback.onUnavailable();
    }

    /** "nfc TEXT": a tag with that NDEF text is held to the device. */
    void nfc(String rest) throws Exception {
        Activity activity = front.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        // The tag goes only to the activity in front, and only when the adapter was enabled for
        // it; otherwise it is dropped, whereas Android would then dispatch ACTION_NDEF_DISCOVERED
        // to an app whose intent filter matches.
        if (shadowOf(adapter).getEnabledActivity() != activity) {
            System.out.println("device: no app in front takes the tag");
            return;
        }
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(rest))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("en", rest))});
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, tag);
        System.out.println("device: tag read by " + activity.getClass().getSimpleName());
    }

    /**
     * "apdu HEX": a reader sends that command to the card emulated for its AID (the SELECT command
     * names it, and later commands go to the card selected last); the card's answer is printed.
     */
    void apdu(String rest) throws Exception {
        byte[] bytes = BaseEncoding.base16().decode(rest.trim().toUpperCase());
        if (bytes.length > 5 && bytes[1] == (byte) 0xA4 && bytes[2] == 4) {
            String aid = BaseEncoding.base16().encode(bytes, 5, bytes[4]);
            ComponentName service = Radios.Card.AIDS.get(aid);
            if (service == null) {
                System.out.println("device: no card for AID " + aid);
                card = null;
                return;
            }
            // Each SELECT builds a new service instance, and the card selected before it never
            // gets onDeactivated, whereas Android calls onDeactivated with DEACTIVATION_DESELECTED
            // when a reader selects another AID.
            android.app.Service emulator = Robolectric.buildService(Class.forName(service.getClassName())
                    .asSubclass(android.app.Service.class)).create().get();
            card = new Messenger(emulator.onBind(new Intent(HostApduService.SERVICE_INTERFACE)));
        }
        if (card == null) {
            System.out.println("device: no card selected");
            return;
        }
        Message command = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putByteArray("data", bytes);
        command.setData(data);
        // the reader's side of the link; a message crossing it is a copy, as between processes
        command.replyTo = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message answer) {
                byte[] apdu = answer.getData().getByteArray("data");
                System.out.println("device: the card answered " + BaseEncoding.base16().encode(apdu));
            }
        });
        card.send(command);
    }

    /** "fingerprint ok|fail": the finger on the reader is the enrolled one, or not. */
    void fingerprint(String rest) {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        if (rest.trim().equals("ok")) {
            fingerprints.authenticationSucceeds();
        } else {
            fingerprints.authenticationFails();
        }
    }

    /** "contact NAME NUMBER": a contact in the device's address book. */
    void contact(String rest) {
        String[] a = rest.trim().split("\\s+");
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, a[0]);
        Uri uri = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, Long.parseLong(uri.getLastPathSegment()));
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, a[1]);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    /** A tag of the NfcA, IsoDep and Ndef technologies holding TEXT; what it answers is Radios.Chip's and Radios.Tech's. */
    private static Tag tag(String text) {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray("histbytes", text.getBytes(StandardCharsets.UTF_8));
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createTextRecord("en", text)));
        ndef.putInt("ndefmaxlength", 2048);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 4);
        // Every tag carries the same identifier bytes, whereas real tags each report their own.
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP, TagTechnology.NDEF},
                new Bundle[]{nfcA, isoDep, ndef}, 0);
    }

    /** The contacts app, as "answer -1" ends its insert screen: it saves the contact the app handed it, each data row. */
    static void saveContact(Intent insert) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
        Uri contact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        ArrayList<ContentValues> rows = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        for (ContentValues row : rows == null ? new ArrayList<ContentValues>() : rows) {
            ContentValues data = new ContentValues(row);
            data.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(contact.getLastPathSegment()));
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    /** "stroke X1 Y1 X2 Y2": a finger draws a line on the signature pad in front. */
    void stroke(String rest) {
        String[] a = rest.trim().split("\\s+");
        SignView pad = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                pad = find(dialog.getWindow().getDecorView());
            }
        }
        if (pad == null) {
            pad = find(front.get().getWindow().getDecorView());
        }
        long t = SystemClock.uptimeMillis();
        float x1 = Float.parseFloat(a[0]), y1 = Float.parseFloat(a[1]), x2 = Float.parseFloat(a[2]), y2 = Float.parseFloat(a[3]);
        // A real finger gives many move samples, but this stroke is only DOWN, two MOVEs and UP,
        // 50 ms apart; for example "stroke 0 0 100 40" moves through (50, 20) to (100, 40).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
        System.out.println("device: stroke drawn, signed " + pad.isSigned());
    }

    private static SignView find(View view) {
        if (view instanceof SignView) {
            return (SignView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SignView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's contacts and calendar providers: each path (its segments other than ids, joined
     * by "_") is a table, made with the columns that are inserted into it.
     */
    public static class DeviceProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so each provider instance starts empty and keeps nothing
            // between runs, unlike the system's providers, which store their data on the device.
            db = SQLiteDatabase.create(null);
            return true;
        }

        private String table(Uri uri) {
            StringBuilder name = new StringBuilder();
            // Phone.CONTENT_URI, whose path is data/phones, becomes its own table data_phones, so
            // rows inserted through Data.CONTENT_URI, as saveContact does, are not seen through
            // it, whereas the system provider serves phones as a view of its data table.
            for (String segment : uri.getPathSegments()) {
                if (!segment.matches("\\d+")) {
                    name.append(name.length() > 0 ? "_" : "").append(segment);
                }
            }
            // Any path becomes a table, created on first use even by a query, delete or update,
            // whereas the system's contacts and calendar providers accept only the URIs they
            // define.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            return name.toString();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = table(uri);
            Set<String> columns = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    columns.add(c.getString(1));
                }
            }
            for (String key : values.keySet()) {
                if (!columns.contains(key)) {
                    Object value = values.get(key);
                    // Columns grow from whatever keys are inserted: INTEGER for numbers and
                    // booleans, TEXT otherwise. The system providers have fixed schemas instead.
                    // For example, the calendar inserted at start adds a TEXT column for
                    // Calendars.NAME to table calendars.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key
                            + (value instanceof Number || value instanceof Boolean ? " INTEGER" : " TEXT"));
                }
            }
            long id = db.insert(table, null, values);
            System.out.println("device: " + uri.getAuthority() + " " + table + " row " + id + " " + values);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                selection = "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
            }
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // Gives null for every URI, whereas the system's contacts and calendar providers
            // report a MIME type for the URIs they serve.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }
    }
}
