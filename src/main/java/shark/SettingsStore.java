/*
 * Static helpers that read device facts from Android services, Build fields, system properties and
 * small system files, plus get and put for Settings.System values. The lookups wrapped in try
 * blocks turn any failure into "" or 0 instead of an exception.
 */
package shark;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.tmf.shark.api.Shark;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Device facts for the registration record, and values kept in Settings.System. Every getter
 * gives "" or 0 where the device refuses the value.
 */
public class SettingsStore {

    public static class StorageInfo {
        /**
         * Total bytes of a storage volume, as filled in by fillSdcardStorage or fillInnerStorage.
         */
        public long size;
    }

    public static String getString(Context context, String key) {
        // Settings.System gives null when the key is not stored.
        return Settings.System.getString(context.getContentResolver(), key);
    }

    public static boolean putString(Context context, String key, String value) {
        // Gives true when the settings provider accepted the value.
        return Settings.System.putString(context.getContentResolver(), key, value);
    }

    public static long getTotalRam() {
        // Any failure, such as a missing app context or service, gives 0.
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) Shark.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info.totalMem;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static long getTotalSize(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            // Block count times block size gives total bytes: for example, 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000. The long getters keep large volumes from overflowing
            // an int. Any failure, such as a missing path, gives 0.
            return fs.getBlockCountLong() * fs.getBlockSizeLong();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static void fillSdcardStorage(StorageInfo info) {
        info.size = getTotalSize(Environment.getExternalStorageDirectory());
    }

    public static void fillInnerStorage(StorageInfo info) {
        info.size = getTotalSize(Environment.getDataDirectory());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static TelephonyManager tm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        try {
            // getDeviceId can throw a SecurityException without the phone-state permission, and
            // any throw gives ""; a null result passes through unchanged.
            return tm(context).getDeviceId();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        // A null IMSI from the SIM lookup becomes "".
        return HexUtil.nullToEmpty(SimOperatorUtil.getIMSI(context));
    }

    public static String getSimOperator(Context context) {
        try {
            return HexUtil.nullToEmpty(tm(context).getSimOperator());
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * imei1, imei2 and meid, each "" when unreadable.
     */
    public static Map<String, String> getDeviceIds(Context context) {
        Map<String, String> ids = new HashMap<>();
        // Slots 0 and 1 give the keys imei1 and imei2. Each slot is tried on its own, so a throw
        // on slot 1 still leaves imei1 filled.
        for (int slot = 0; slot < 2; slot++) {
            try {
                ids.put("imei" + (slot + 1), HexUtil.nullToEmpty(tm(context).getImei(slot)));
            } catch (Throwable e) {
                ids.put("imei" + (slot + 1), "");
            }
        }
        try {
            ids.put("meid", HexUtil.nullToEmpty(tm(context).getMeid()));
        } catch (Throwable e) {
            ids.put("meid", "");
        }
        // The map always holds exactly three keys, whatever fails.
        return ids;
    }

    public static String getUserAgent() {
        // The JVM property may be unset, and then this is null.
        return System.getProperty("http.agent");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public API, so it is reached by reflection and its
            // static get is invoked with a null receiver. A missing class or method, or any throw,
            // gives "".
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getVersionIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return HexUtil.nullToEmpty(Build.MANUFACTURER);
    }

    public static String getProductDevice() {
        return HexUtil.nullToEmpty(Build.DEVICE);
    }

    public static String getProductBoard() {
        return HexUtil.nullToEmpty(Build.BOARD);
    }

    public static String getRadioVersion() {
        return HexUtil.nullToEmpty(Build.getRadioVersion());
    }

    public static String getKernelVersion(boolean full) {
        // When full is true, this gives the whole trimmed text of /proc/version; otherwise it
        // gives the JVM os.version property, with null made "".
        return full ? readLine("/proc/version") : HexUtil.nullToEmpty(System.getProperty("os.version"));
    }

    public static String getRomManufacturerVersion() {
        return getSystemProperty("ro.build.display.id");
    }

    /**
     * The card id of the inner (mmcblk0) or outside (mmcblk1) storage.
     */
    public static String getCid(boolean inside) {
        // inside true reads mmcblk0 and false reads mmcblk1, for example
        // /sys/block/mmcblk1/device/cid.
        return readLine("/sys/block/mmcblk" + (inside ? 0 : 1) + "/device/cid");
    }

    /**
     * The trimmed text of a small system file, or "".
     */
    public static String readLine(String path) {
        byte[] data = FileUtil2.readFile(new File(path));
        // The whole file is decoded with the platform default charset and trimmed of surrounding
        // whitespace, including the trailing newline; a null read gives "".
        return data == null ? "" : new String(data).trim();
    }
}
