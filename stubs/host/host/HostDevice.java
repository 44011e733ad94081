// Part of the host (see AppHost): the device's own state that the start command's lines change, as the
// device would tell the app: its battery, its network, low memory, the soft keyboard, and the app's data
// (its files and preferences) kept in the data folder across starts.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;

import com.tencent.core.base.WeDaApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiInfo;

final class HostDevice {
    /** The app's data that the device keeps between starts, by its name in DIR: its files, its external files and its preferences. */
    private static final String[] KEPT = {"files", "external-files", "shared_prefs"};

    private HostDevice() {
    }

    /** "battery LEVEL [charging]": the battery's level in percent, and whether it charges. */
    static void battery(String rest) {
        String[] words = rest.trim().split("\\s+");
        Application app = RuntimeEnvironment.getApplication();
        int level = Integer.parseInt(words[0]);
        boolean charging = words.length > 1 && words[1].equals("charging");
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        shadowOf(manager).setIsCharging(charging);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS,
                        charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        System.out.println("battery: " + level + "%" + (charging ? " charging" : ""));
    }

    /** "network wifi|mobile|none": the network the device is on, told to the app as a connectivity change. */
    static void network(String type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(type.equals("wifi") ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, type.equals("wifi"));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(type.equals("mobile") ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE,
                true, type.equals("mobile"));
        if (!type.equals("wifi") && !type.equals("mobile") && !type.equals("none")) {
            throw new IllegalArgumentException("network wifi|mobile|none");
        }
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setActiveNetworkInfo(type.equals("wifi") ? wifi : type.equals("mobile") ? mobile : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (type.equals("wifi")) {
            // the device is this machine
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf(info).setSSID("host");
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        // With "none" the broadcast carries the disconnected wifi info and no
        // EXTRA_NO_CONNECTIVITY, unlike Android, which sets that extra to true once no network is
        // left.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                type.equals("mobile") ? mobile : wifi));
        System.out.println("network: " + type);
    }

    /** "memory [LEVEL]": the system asks the app to trim its memory (default 15, running critical). */
    static void memory(Activity front, String rest) {
        int level = rest.trim().isEmpty() ? 15 : Integer.parseInt(rest.trim());
        RuntimeEnvironment.getApplication().onTrimMemory(level);
        front.onTrimMemory(level);
        System.out.println("memory: trim level " + level);
    }

    /**
     * "screen off|on": the screen goes off or on, told to the app by the device's broadcast; while it is off the
     * app's process is out of the front (asleep under its activity, or in the background).
     */
    static void screen(Activity front, String rest) {
        boolean off = rest.trim().equals("off");
        if (!off && !rest.trim().equals("on")) {
            throw new IllegalArgumentException("screen off|on");
        }
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = front.isResumed() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // With the screen on, this stub leaves the list of running processes empty, unlike
        // Android, where the list an app gets always holds its own process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(off ? Arrays.asList(process) : new ArrayList<>());
        app.sendBroadcast(new Intent(off ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        System.out.println("screen: " + (off ? "off" : "on"));
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowProcess.wasKilled(Process.myPid())) {
            // the app ended its own process (the hot patch does after deleting patches); the device would start it anew
            System.out.println("process: killed by the app");
            ShadowProcess.clearKilledProcesses();
        }
    }

    /** The soft keyboard's height over the front window, 0 when closed. */
    private static int keyboardHeight;
    /** Whether a text field has the focus (since the keyboard first opened), so the input method is active. */
    private static boolean editing;

    /**
     * "keyboard HEIGHT": the soft keyboard opens over the front activity with that height in pixels, as
     * when a text field of the page takes the focus ("keyboard 0" closes it).
     */
    static void keyboard(Activity front, String rest) {
        keyboardHeight = Integer.parseInt(rest.trim());
        editing |= keyboardHeight > 0;
        front.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        System.out.println("keyboard: " + keyboardHeight);
    }

    /** The input method of the device: it is active while the keyboard is open, and hiding closes it. */
    @Implements(InputMethodManager.class)
    public static class Keyboard extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            return editing;
        }

        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(android.os.IBinder windowToken, int flags) {
            if (keyboardHeight > 0) {
                keyboardHeight = 0;
                Activity front = AppHost.front();
                front.getWindow().getDecorView().post(() -> front.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout());
                System.out.println("keyboard: 0");
            }
            return super.hideSoftInputFromWindow(windowToken, flags);
        }
    }

    /** A window's root view sees the part of the window that the keyboard leaves visible. */
    @Implements(className = "com.android.internal.policy.DecorView")
    public static class Frame extends ShadowViewGroup {
        @Implementation
        @Override
        protected void getWindowVisibleDisplayFrame(Rect out) {
            super.getWindowVisibleDisplayFrame(out);
            out.bottom -= keyboardHeight;
        }
    }

    /** The app's folders of KEPT. */
    private static File[] folders(Context context) {
        return new File[] {context.getFilesDir(), context.getExternalFilesDir(null), new File(context.getDataDir(), "shared_prefs")};
    }

    /** The folders of KEPT in DIR. */
    private static File[] folders(File dir) {
        return new File[] {new File(dir, KEPT[0]), new File(dir, KEPT[1]), new File(dir, KEPT[2])};
    }

    /**
     * The app as the device starts it: the data that the last start kept in DIR/device is put back in the app's
     * folders before any code of the app runs.
     */
    public static class App extends WeDaApplication {
        @Override
        protected void attachBaseContext(Context base) {
            File kept = System.getProperty("host.dataDir") != null ? new File(System.getProperty("host.dataDir"), "device") : null;
            if (kept != null && kept.isDirectory()) {
                try {
                    copy(folders(kept), folders(base));
                    System.out.println("storage: the app's files and preferences put back from " + kept);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            super.attachBaseContext(base);
        }
    }

    /** Keeps the app's data in DIR for the next start, in place of what the last start kept. */
    static void saveStorage(File dir) throws IOException {
        QueuedWork.waitToFinish();
        for (File old : folders(dir)) {
            if (old.exists()) {
                try (Stream<Path> paths = Files.walk(old.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
        copy(folders(RuntimeEnvironment.getApplication()), folders(dir));
    }

    /** Copies each folder of from, with all it holds, to the folder of to at the same place. */
    private static void copy(File[] from, File[] to) throws IOException {
        for (int i = 0; i < from.length; i++) {
            if (from[i] == null || !from[i].isDirectory()) {
                continue;
            }
            Path root = from[i].toPath();
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path target = to[i].toPath().resolve(root.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
        }
    }
}
