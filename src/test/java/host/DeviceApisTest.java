/*
 * Drives the JavaScript bridge of a running WeDaActivity and checks the scripts the page is asked
 * to evaluate. Each test feeds device events through Devices and HostDevice, calls bridge methods
 * by name with call(), and reads the new scripts with replies(), which moves the main looper's
 * clock three seconds on each call. The seen counter marks how many evaluated scripts were already
 * read, so each call returns only its own replies. System.out is captured into printed so tests
 * can check logged lines. Activity results and permission answers are fed back through the
 * activity's shadow.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import com.tencent.base.activity.TitleActivity;
import com.tencent.core.R;
import com.tencent.core.activity.Sign2Activity;
import com.tencent.core.base.WeDaActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The page's device calls, on the device stand-ins of the start command. Its graphics mode is the start
 * command's, which also keeps it out of the sandbox of tests with other shadows (Robolectric keeps the
 * shadow it found for the web view's subclasses per sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PageEngine.class, Radios.Adapter.class, Radios.Device.class, Radios.Gatt.class, Radios.Network.class, Radios.Card.class,
        Radios.Chip.class, Radios.Tech.class, Devices.Sensors.class, HostDevice.Frame.class})
public class DeviceApisTest {

    // Address of the BLE peripheral most tests register and connect to.
    private static final String BAND = "AA:BB:CC:DD:EE:01";
    private static final String HEART_RATE = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    private static final String BEACON = "fda50693-a4e2-4fb1-afcf-c6eb07647825";

    private final Application app = RuntimeEnvironment.getApplication();
    // Everything printed to System.out during a test lands here and is searched by the assertions.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private WeDaActivity activity;
    private Devices devices;
    // Count of evaluated scripts already returned; replies() hands back only those after it.
    private int seen;

    @Before
    public void start() throws Exception {
        // Kept so restore() can put the real stream back after each test.
        out = System.out;
        System.setOut(new PrintStream(printed, true));
        // The lambda reads the activity field when called, so Devices works although the activity
        // is built below.
        devices = new Devices(() -> activity);
        // as the start command's host: storage mounted, the manifest's permissions granted
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants every permission the manifest requests; tests that need a refusal deny some
        // afterwards.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        settle();
        // Replies made while the page loaded are marked as seen, so the first call does not return
        // them.
        seen = PageEngine.evaluated().size();
    }

    @After
    public void restore() {
        System.setOut(out);
        // the page's replies are kept across tests
        PageEngine.evaluated().clear();
    }

    private void settle() {
        // Runs every main-looper task due within three seconds of virtual time, so each replies()
        // moves the clock three seconds; the timeout test counts on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Calls the page's bridge and returns the replies the page got since the last call. */
    private String call(String name, String json) throws Exception {
        // The page's bridge object is registered on the web view under this name; its methods take
        // a single JSON string.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
        return replies();
    }

    private String replies() throws InterruptedException {
        // A short real wait before running the looper, for work posted from other threads.
        Thread.sleep(100);
        settle();
        List<String> evaluated = PageEngine.evaluated();
        // Copied because subList is a view of a list that keeps growing and is cleared after each
        // test.
        List<String> fresh = new ArrayList<>(evaluated.subList(seen, evaluated.size()));
        seen = evaluated.size();
        return String.join("\n", fresh);
    }

    private static String reply(String callback, String data) {
        // Builds a success reply: error argument 'null', then the data, then the callback name;
        // error replies put the error first and do not match it.
        return "__navtiveAsyncCallback('null','" + data + "','" + callback + "')";
    }

    /** Hands the result of the activity the app started last back to it. */
    private String answer(int code, Intent data) throws InterruptedException {
        // Takes the last activity started for a result and delivers the given code and data to it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, code, data);
        return replies();
    }

    @Test
    public void classicDiscoveryReportsTheDevicesInRange() throws Exception {
        assertTrue(call("openBluetoothAdapter", "{\"callback\":\"open\"}").contains(reply("open", "{\"success\":true}")));
        call("onBluetoothAdapterStateChange", "{\"callback\":\"change\"}");
        // Asking for the state must not fire the state-change listener.
        assertFalse(call("getBluetoothAdapterState", "{\"callback\":\"state\"}").contains("'change')"));
        devices.bluetooth("off");
        assertTrue(replies().contains(reply("change", "{\"available\":false,\"discovering\":false}")));
        devices.bluetooth("on");
        assertTrue(replies().contains(reply("change", "{\"available\":true,\"discovering\":false}")));
        devices.classic("11:22:33:44:55:66 Speaker -40 0000110b-0000-1000-8000-00805f9b34fb");
        call("onBluetoothDeviceFound", "{\"callback\":\"found\"}");
        String found = call("startBluetoothDevicesDiscovery", "{\"callback\":\"scan\"}");
        // The reply text is the assertion's message, so a failure shows what the page got.
        assertTrue(found, found.contains("'found')") && found.contains("\"deviceId\":\"11:22:33:44:55:66\",\"name\":\"Speaker\",\"RSSI\":-40"));
        assertTrue(call("stopBluetoothDevicesDiscovery", "{\"callback\":\"stop\"}").contains(reply("stop", "{\"success\":true}")));
        // the stop leaves the state listener its receiver
        devices.bluetooth("off");
        assertTrue(replies().contains(reply("change", "{\"available\":false,\"discovering\":false}")));
        devices.bluetooth("on");
        String state = call("getBluetoothAdapterState", "{\"callback\":\"state\"}");
        assertTrue(state, state.contains(reply("state", "{\"available\":true,\"discovering\":false}")));
        assertTrue(call("closeBluetoothAdapter", "{\"callback\":\"close\"}").contains(reply("close", "{\"success\":true}")));
    }

    @Test
    public void blePeripheralIsReadWrittenAndNotifies() throws Exception {
        // Registers the band with the heart-rate service, its measurement characteristic and the
        // value bytes 01 02.
        devices.ble(BAND + " Band " + HEART_RATE + " " + MEASUREMENT + " 0102");
        call("onBLEConnectionStateChange", "{\"callback\":\"conn\"}");
        call("onBLECharacteristicValueChange", "{\"callback\":\"val\"}");
        String device = "{\"deviceId\":\"" + BAND + "\"";
        String connected = call("createBLEConnection", "{\"callback\":\"c\",\"data\":" + device + "}}");
        assertTrue(connected, connected.contains(reply("c", "{\"success\":true}")) && connected.contains(reply("conn", device + ",\"connected\":true}")));
        assertTrue(call("getBLEDeviceServices", "{\"callback\":\"s\",\"data\":" + device + "}}").contains(HEART_RATE + "\",\"isPrimary\":true"));
        // The service id is sent in upper case and still matches the lower-case one.
        assertTrue(call("getBLEDeviceCharacteristics", "{\"callback\":\"ch\",\"data\":" + device + ",\"serviceId\":\"" + HEART_RATE.toUpperCase() + "\"}}")
                .contains("\"properties\":\"read,write,notify\""));
        String ids = device + ",\"serviceId\":\"" + HEART_RATE + "\",\"characteristicId\":\"" + MEASUREMENT + "\"";
        String read = call("readBLECharacteristicValue", "{\"callback\":\"r\",\"data\":" + ids + "}}");
        // The read's value goes to the value-change listener as [1, 2], while the read's own
        // callback only gets success.
        assertTrue(read, read.contains("\"value\":\"[1, 2]\"}','val')") && read.contains(reply("r", "{\"success\":true}")));
        assertTrue(call("writeBLECharacteristicValue", "{\"callback\":\"w\",\"data\":" + ids + ",\"value\":[5,6]}}").contains("\"value\":\"[5, 6]\"}','val')"));
        // Swapping 180d for 180f names a service the band does not have, which gives code -1.
        assertTrue(call("readBLECharacteristicValue", "{\"callback\":\"r\",\"data\":" + ids.replace("180d", "180f") + "}}").contains("{\"code\":-1,"));
        // notify off passed as the string "false"; the 4A sent next must not reach the listener.
        call("notifyBLECharacteristicValueChange", "{\"callback\":\"n\",\"data\":" + ids + ",\"state\":\"false\"}}");
        devices.bleValue(BAND + " " + MEASUREMENT + " 4A");
        assertFalse(replies().contains("'val')"));
        call("notifyBLECharacteristicValueChange", "{\"callback\":\"n\",\"data\":" + ids + ",\"state\":\"true\"}}");
        devices.bleValue(BAND + " " + MEASUREMENT + " 4B");
        // With notify on, the byte 4B reaches the page as [75], since 0x4B is 75.
        assertTrue(replies().contains("\"value\":\"[75]\"}','val')"));
        // Here state is a JSON boolean false, which must switch notifications off as the string
        // did.
        call("notifyBLECharacteristicValueChange", "{\"callback\":\"n\",\"data\":" + ids + ",\"state\":false}}");
        devices.bleValue(BAND + " " + MEASUREMENT + " 4C");
        assertFalse(replies().contains("'val')"));
        assertTrue(call("getBLEDeviceRSSI", "{\"callback\":\"rssi\",\"data\":" + device + "}}").contains(reply("rssi", "{\"RSSI\":-50}")));
        // An MTU of 1000 is refused with code 5.
        assertTrue(call("setBLEMTU", "{\"callback\":\"mtu\",\"data\":" + device + ",\"mtu\":\"1000\"}}").contains("\"code\":5"));
        // the device drops: the calls answered before get no error, the open connection tells its listener
        devices.bleAway(BAND);
        String dropped = replies();
        assertTrue(dropped, dropped.contains(reply("conn", device + ",\"connected\":false}")) && !dropped.contains("{\"code\":-1,"));
        // With the band gone, a 3000 ms timeout runs out within the three seconds replies() idles.
        assertTrue(call("createBLEConnection", "{\"callback\":\"c\",\"data\":" + device + ",\"timeout\":\"3000\"}}").contains("连接超时"));
        // a call without a timeout waits the default 20 s, not the 3 s of the call before
        assertFalse(call("createBLEConnection", "{\"callback\":\"c\",\"data\":" + device + "}}").contains("连接超时"));
        // The call above already idled 3 s; 17 more makes 20 s, the default timeout, so the next
        // replies() holds the timeout error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertTrue(replies().contains("连接超时"));
    }

    @Test
    public void closingAConnectionClosesThatDevicesOnly() throws Exception {
        devices.ble(BAND + " Band " + HEART_RATE + " " + MEASUREMENT);
        devices.ble("AA:BB:CC:DD:EE:02 Watch " + HEART_RATE + " " + MEASUREMENT);
        String band = "{\"deviceId\":\"" + BAND + "\"}";
        // Closing a device that was never connected is an error with code -1.
        assertTrue(call("closeBLEConnection", "{\"callback\":\"x\",\"data\":" + band + "}").contains("{\"code\":-1,"));
        call("createBLEConnection", "{\"callback\":\"c\",\"data\":" + band + "}");
        call("createBLEConnection", "{\"callback\":\"c\",\"data\":{\"deviceId\":\"AA:BB:CC:DD:EE:02\"}}");
        assertTrue(call("closeBLEConnection", "{\"callback\":\"x\",\"data\":" + band + "}").contains(reply("x", "{\"success\":true}")));
        devices.bleAway(BAND);
        devices.bleAway("AA:BB:CC:DD:EE:02");
        // The logged count shows the band had no connection left when it went away, while the
        // watch still had one.
        assertTrue(printed.toString(), printed.toString().contains(BAND + " out of range, 0 connection(s)")
                && printed.toString().contains("EE:02 out of range, 1 connection(s)"));
    }

    @Test
    public void pairingNeedsThePeripheralsPin() throws Exception {
        devices.ble(BAND + " Band " + HEART_RATE + " " + MEASUREMENT + " 01 1234");
        String wrong = call("makeBluetoothPair", "{\"callback\":\"p\",\"data\":{\"deviceId\":\"" + BAND + "\",\"pin\":\"MDAwMA==\"}}");
        assertTrue(wrong, wrong.contains("配对失败"));
        String right = call("makeBluetoothPair", "{\"callback\":\"p\",\"data\":{\"deviceId\":\"" + BAND + "\",\"pin\":\"MTIzNA==\"}}");
        assertTrue(right, right.contains(reply("p", "{\"success\":true}")));
    }

    @Test
    public void unknownDeviceIsNotConnectedNorFound() throws Exception {
        String unknown = "{\"deviceId\":\"AA:BB:CC:DD:EE:99\"}";
        // An address no scan knows is refused with code 7.
        assertTrue(call("createBLEConnection", "{\"callback\":\"c\",\"data\":" + unknown + "}").contains("{\"code\":7,"));
        assertTrue(call("getBLEDeviceRSSI", "{\"callback\":\"r\",\"data\":" + unknown + "}").contains("未搜到到该设备"));
        String again = call("getBLEDeviceRSSI", "{\"callback\":\"r2\",\"data\":" + unknown + "}");
        // A second call gets its own callback, and the first call's callback is not answered
        // again.
        assertTrue(again, again.contains("'r2')") && !again.contains("'r')"));
    }

    @Test
    public void bluetoothOffAsksTheUserAndARefusalIsAnError() throws Exception {
        devices.bluetooth("off");
        call("openBluetoothAdapter", "{\"callback\":\"open\"}");
        // Refusing the request to turn Bluetooth on ends openBluetoothAdapter with code 7.
        assertTrue(answer(Activity.RESULT_CANCELED, null).contains("{\"code\":7,\"msg\":\"蓝牙未打开\"}"));
    }

    @Test
    public void beaconsOfTheAskedUuidsReachThePage() throws Exception {
        assertTrue(call("startBeaconDiscovery", "{\"callback\":\"b\",\"data\":{\"uuids\":[\"" + BEACON + "\"]}}").contains(reply("b", "{\"success\":true}")));
        call("onBeaconUpdate", "{\"callback\":\"up\"}");
        devices.beacon("11111111-a4e2-4fb1-afcf-c6eb07647825 1 2");
        // A beacon of a uuid not asked for never reaches onBeaconUpdate.
        assertFalse(replies().contains("'up')"));
        devices.beacon(BEACON + " 10 7 -65");
        String update = replies();
        assertTrue(update, update.contains("\"uuid\":\"" + BEACON + "\",\"major\":10,\"minor\":7") && update.contains("'up')"));
        // another beacon of the uuid, and a new RSSI of the first
        devices.beacon(BEACON + " 10 8 -70");
        devices.beacon(BEACON + " 10 7 -50");
        replies();
        String beacons = call("getBeacons", "{\"callback\":\"g\"}");
        // getBeacons lists both minors and holds only the latest RSSI of minor 7.
        assertTrue(beacons, beacons.contains("\"minor\":8") && beacons.contains("\"rssi\":-50") && !beacons.contains("\"rssi\":-65"));
        call("startBeaconDiscovery", "{\"callback\":\"b\",\"data\":{\"uuids\":[\"" + BEACON + "\"]}}");
        call("stopBeaconDiscovery", "{\"callback\":\"s\"}");
        devices.beacon(BEACON + " 10 7 -65");
        // Two starts followed by one stop leave no scan running.
        assertTrue(printed.toString().contains("10/7 heard by 0 scan(s)"));
    }

    @Test
    public void beaconDiscoveryWithBluetoothOffIsAnError() throws Exception {
        devices.bluetooth("off");
        String refused = call("startBeaconDiscovery", "{\"callback\":\"b\",\"data\":{\"uuids\":[\"" + BEACON + "\"]}}");
        assertTrue(refused, refused.contains("__navtiveAsyncCallback('{\"code\":-1,\"msg\":\"蓝牙未打开\"}','null','b')"));
    }

    @Test
    public void refusedPermissionIsAnErrorAfterTheAnswer() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Nothing is replied until the permission question is answered.
        assertEquals("", call("startBeaconDiscovery", "{\"callback\":\"b\",\"data\":{\"uuids\":[\"" + BEACON + "\"]}}"));
        // the user refuses the system's permission request, then the app's explanation (of the location only:
        // permission_list.json has no entry for Bluetooth)
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Skips permission requests that do not ask for fine location.
        while (!Arrays.asList(request.intent.getStringArrayExtra(names)).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        String[] asked = request.intent.getStringArrayExtra(names);
        int[] refused = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Refuses fine location and Bluetooth connect and grants every other permission in the
            // request.
            refused[i] = asked[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || asked[i].equals(Manifest.permission.BLUETOOTH_CONNECT)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Results whose who-string starts with "@android:requestPermissions:" are routed by
        // Activity to onRequestPermissionsResult, as a real permission answer would be.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(names, asked).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", refused));
        settle();
        // The app's explanation dialog appears only for location; pressing its negative button
        // ends the call with the error.
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn);
        cancel.performClick();
        assertTrue(replies().contains("__navtiveAsyncCallback('{\"code\":-1,\"msg\":\"没有蓝牙权限\"}','null','b')"));
    }

    @Test
    public void sensorReadingsReachThePage() throws Exception {
        // "fast" is not an accepted interval and gives code 5.
        assertTrue(call("startAccelerometer", "{\"callback\":\"a\",\"data\":{\"interval\":\"fast\"}}")
                .contains("__navtiveAsyncCallback('{\"code\":5,\"msg\":\"interval不符合要求\"}','null','a')"));
        assertTrue(call("startAccelerometer", "{\"callback\":\"a\",\"data\":{\"interval\":\"game\"}}").contains(reply("a", "{\"success\":true}")));
        // Sensor type 1 is the accelerometer, and "game" maps to SENSOR_DELAY_GAME.
        assertTrue(printed.toString().contains("device: sensor 1 listened to at rate " + SensorManager.SENSOR_DELAY_GAME));
        call("stopAccelerometer", "{\"callback\":\"a\"}");
        assertTrue(call("startGyroscope", "{\"callback\":\"g\",\"data\":{\"interval\":\"ui\"}}").contains(reply("g", "{\"success\":true}")));
        call("onGyroscopeChange", "{\"callback\":\"gyr\"}");
        devices.sensor("gyroscope 0.5 0.25 1");
        assertTrue(replies().contains(reply("gyr", "{\"x\":0.5,\"y\":0.25,\"z\":1}")));
        assertTrue(call("stopGyroscope", "{\"callback\":\"s\"}").contains(reply("s", "{\"success\":true}")));
        devices.sensor("gyroscope 0.5 0.25 1");
        // After stopGyroscope the same reading no longer reaches the page.
        assertFalse(replies().contains("'gyr')"));
    }

    @Test
    public void gyroscopeWithoutDataStartsAtTheNormalRate() throws Exception {
        assertTrue(call("startGyroscope", "{\"callback\":\"g\"}").contains(reply("g", "{\"success\":true}")));
        // Sensor type 4 is the gyroscope; without data the normal rate is used.
        assertTrue(printed.toString().contains("device: sensor 4 listened to at rate " + SensorManager.SENSOR_DELAY_NORMAL));
        call("stopGyroscope", "{\"callback\":\"s\"}");
    }

    @Test
    public void emulatedCardAndTagsTalkToThePage() throws Exception {
        assertEquals(reply("st", "{\"success\":true}"), call("getHCEState", "{\"callback\":\"st\"}"));
        call("onHCEMessage", "{\"callback\":\"hm\"}");
        // Two AIDs are registered; the select command below names the first one.
        String started = call("startHCE", "{\"callback\":\"h\",\"data\":[\"F0010203040506\",\"F00102030405060708090A0B0C\"]}");
        assertEquals(reply("h", "{\"code\":0,\"msg\":\"ok\"}"), started);
        devices.apdu("00A4040007F0010203040506");
        // The command arrives as its bytes in decimal: A4 is 164 and F0 is 240.
        assertTrue(replies().contains(reply("hm", "{\"messageType\":1,\"data\":[0,164,4,0,7,240,1,2,3,4,5,6],\"reason\":\"\"}")));
        call("sendHCEMessage", "{\"callback\":\"s\",\"data\":{\"data\":[144,0]}}");
        // The answer bytes 144, 0 are 0x90 0x00, logged as 9000.
        assertTrue(printed.toString().contains("the card answered 9000"));
        String isoDep = "{\"callback\":\"t\",\"data\":{\"nFCAdapterName\":\"IsoDep\",\"operationType\":";
        // Connecting IsoDep before any tag was read gives code 13010.
        assertEquals("__navtiveAsyncCallback('{\"code\":13010,\"msg\":\"未知错误\"}','null','t')", call("nfcAdapter", isoDep + "\"connect\"}}"));
        devices.nfc("hello");
        assertTrue(replies().contains(reply("hm", "{\"messageType\":1,\"data\":\"hello\",\"reason\":\"\"}")));
        // the two reads answer their own callback, their data going to onHCEMessage's
        String read = call("nfcAdapter", isoDep + "\"getHistoricalBytes\"}}");
        // getHistoricalBytes answers its own callback with success and sends the bytes to
        // onHCEMessage's callback.
        assertTrue(read, read.contains(reply("hm", "{\"histBytes\":\"hello\"}")) && read.contains(reply("t", "{\"success\":true}")));
        assertTrue(call("nfcAdapter", isoDep + "\"getMaxTransceiveLength\"}}").contains(reply("t", "{\"success\":true}")));
        assertEquals(reply("t", "{\"success\":true}"), call("nfcAdapter", isoDep + "\"connect\"}}"));
        assertEquals(reply("t", "{\"success\":true}"), call("nfcAdapter", isoDep + "\"isConnected\"}}"));
        assertEquals(reply("t", "{\"data\":[144,0]}"), call("nfcAdapter", isoDep + "\"transceive\",\"data\":[0,164,4,0]}}"));
        // stopHCE removes the AIDs, so the same select afterwards finds no card.
        assertEquals(reply("x", "{\"success\":true}"), call("stopHCE", "{\"callback\":\"x\"}"));
        devices.apdu("00A4040007F0010203040506");
        assertTrue(printed.toString().contains("device: no card for AID F0010203040506"));
    }

    @Test
    public void wifiListAndJoiningANetwork() throws Exception {
        call("onGetWifiList", "{\"callback\":\"list\"}");
        call("onWifiConnected", "{\"callback\":\"joined\"}");
        devices.wifi("HomeNet aa:bb:cc:00:00:01 -55 secret123");
        String list = call("getWifiList", "{\"callback\":\"l\"}");
        assertTrue(list, list.contains("{\"SSID\":\"HomeNet\",\"BSSID\":\"aa:bb:cc:00:00:01\",\"signalStrength\":-55,\"frequency\":2412,\"secure\":true}"));
        // A wrong password gives code 2.
        assertTrue(call("connectWifi", "{\"callback\":\"c\",\"data\":{\"SSID\":\"HomeNet\",\"password\":\"wrong\"}}")
                .contains("__navtiveAsyncCallback('{\"code\":2,\"msg\":\"尝试链接失败\"}','null','c')"));
        String joined = call("connectWifi", "{\"callback\":\"c\",\"data\":{\"SSID\":\"HomeNet\",\"password\":\"secret123\"}}");
        assertTrue(joined, joined.contains("{\"SSID\":\"HomeNet\",\"BSSID\":\"aa:bb:cc:00:00:01\",\"secure\":true") && joined.contains("'c')"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // "'joined')"; it must be exactly one.
        assertEquals(joined, 1, joined.split("'joined'\\)", -1).length - 1);
        // on, off and on again: one listener tells each change once
        call("onNetworkStatusChange", "{\"callback\":\"n\"}");
        call("offNetworkStatusChange", "{\"callback\":\"n\"}");
        call("onNetworkStatusChange", "{\"callback\":\"n\"}");
        HostDevice.network("mobile");
        // The whole reply must be this one line: the off removed the first listener, so the change
        // is told only once.
        assertEquals(reply("n", "{\"isConnected\":true,\"networkType\":\"4g\"}"), replies());
    }

    @Test
    public void phoneContactsCalendarClipboardScreenAndVibrator() throws Exception {
        call("makePhoneCall", "{\"callback\":\"p\",\"data\":{\"phoneNumber\":\"10086\"}}");
        // The call starts an activity dialing the number.
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).getNextStartedActivity().getData());
        devices.contact("Alice 13800000000");
        call("chooseContact", "{\"callback\":\"cc\"}");
        // The picker's result is a contact uri, and the page gets that contact's name and number.
        assertTrue(answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")))
                .contains(reply("cc", "{\"displayName\":\"Alice\",\"phoneNumber\":\"13800000000\"}")));
        assertTrue(call("addPhoneCalendar", "{\"callback\":\"cal\",\"data\":{\"title\":\"Meeting\",\"startTime\":\"1767225600\"}}")
                .contains(reply("cal", "{\"success\":true}")));
        try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "dtstart"}, null, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Meeting", event.getString(0));
            // startTime is in seconds; the calendar stores milliseconds, so 1767225600 becomes
            // 1767225600000.
            assertEquals(1767225600000L, event.getLong(1));
        }
        call("addPhoneRepeatCalendar", "{\"callback\":\"cal\",\"data\":{\"title\":\"Standup\",\"startTime\":\"1767225600\",\"repeatInterval\":\"week\",\"repeatEndTime\":\"1769904000\"}}");
        try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"rrule"}, "title = 'Standup'", null, null)) {
            assertTrue(event.moveToFirst());
            // repeatInterval "week" becomes FREQ=WEEKLY, and repeatEndTime becomes the UNTIL of
            // the rule in UTC.
            assertEquals("FREQ=WEEKLY;UNTIL=20260201T000000Z", event.getString(0));
        }
        call("setClipboardData", "{\"callback\":\"k\",\"data\":{\"data\":\"copied\"}}");
        assertTrue(call("getClipboardData", "{\"callback\":\"k\"}").contains(reply("k", "{\"data\":\"copied\"}")));
        // the keyboard shrinks the window, not the screen
        HostDevice.keyboard(activity, "200");
        int height = app.getResources().getDisplayMetrics().heightPixels;
        String info = call("getSystemInfo", "{\"callback\":\"i\"}");
        // The keyboard is removed before asserting, so it is gone whether or not the check passes.
        HostDevice.keyboard(activity, "0");
        // windowHeight is the screen height minus the 200 px keyboard, while screenHeight stays
        // whole.
        assertTrue(info, info.contains("\"windowHeight\":\"" + (height - 200) + "\"") && info.contains("\"screenHeight\":\"" + height + "\""));
        call("setScreenBrightness", "{\"callback\":\"b\",\"data\":{\"value\":\"0.5\"}}");
        assertTrue(call("getScreenBrightness", "{\"callback\":\"b\"}").contains(reply("b", "{\"value\":0.5}")));
        call("vibrateLong", "{\"callback\":\"v\"}");
        // vibrateLong vibrates for 400 ms.
        assertEquals(400, ((ShadowVibrator) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.os.Vibrator.class))).getMilliseconds());
    }

    @Test
    public void fingerprintAuthenticationRepliesItsResult() throws Exception {
        call("startSoterAuthentication", "{\"callback\":\"f\",\"data\":{\"requestAuthModes\":[\"fingerPrint\"],\"challenge\":\"c\"}}");
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Runs the activity the call started, with its intent, so its fingerprint screen gets the
        // device's answer.
        TitleActivity page = Robolectric.buildActivity(TitleActivity.class, asked).setup().get();
        devices.fingerprint("ok");
        settle();
        // A successful scan finishes the fingerprint screen; its result code and intent are then
        // handed back to the page's activity.
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(replies().contains(reply("f", "{\"success\":true}")));
        // cancelled: back on the fingerprint screen
        call("startSoterAuthentication", "{\"callback\":\"f\",\"data\":{\"requestAuthModes\":[\"fingerPrint\"],\"challenge\":\"c\"}}");
        // Cancelling the fingerprint screen ends the call with the failure message.
        assertTrue(answer(Activity.RESULT_CANCELED, null).contains("指纹识别失败"));
    }

    @Test
    public void signatureIsSavedAndItsPathReplied() throws Exception {
        call("getUserSignature", "{\"callback\":\"sig\"}");
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Sign2Activity pad = Robolectric.buildActivity(Sign2Activity.class, asked).setup().get();
        settle();
        // Draws one stroke on the pad so the saved picture is not empty.
        devices.stroke("100 100 300 200");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        shadowOf(activity).receiveResult(asked, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // (?s) lets .* cross the newlines between replies; the regex keeps the data argument of
        // the sig reply, which holds tempFilePath.
        String path = new JSONObject(replies().replaceAll("(?s).*'null','(.*)','sig'\\).*", "$1")).getString("tempFilePath");
        assertNotNull(path);
        // The file must exist with content, showing the signature was written to disk.
        assertTrue(path, new File(path).length() > 0);
    }
}
