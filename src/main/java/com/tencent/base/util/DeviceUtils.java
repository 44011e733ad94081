/*
 * Static readers and setters for device facts: brand and model, battery level and charging state,
 * window brightness, the primary clipboard text and fingerprint hardware. Each call fetches its
 * system service again and keeps no state.
 */
package com.tencent.base.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class DeviceUtils {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Battery level in percent.
     */
    public static int getLevel(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percent, for example 73.
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isCharging(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.isCharging();
    }

    /**
     * The window's brightness in [0,1]; while the window follows the system, the system setting.
     */
    public static float getScreenBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window has no brightness of its own. The system setting runs
        // from 0 to 255 and defaults to 255 when it can't be read, so a setting of 128 gives about
        // 0.502.
        if (brightness < 0) {
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        return brightness;
    }

    /**
     * Only for this window, in [0,1].
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        // The attributes are changed and then set back, because setAttributes is what makes the
        // window apply them.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    public static String getClipboardData(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // Only the first item counts. No clip, no items, or an item without text all give an empty
        // string.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void setClipboardData(Context context, String data) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip has no label and replaces whatever the clipboard held.
        manager.setPrimaryClip(ClipData.newPlainText(null, data));
    }

    public static boolean supportFingerprint(Context context) {
        // True means a sensor is present, not that any fingerprint is enrolled.
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }
}
