package com.tencent.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Today as "yyyy-MM-dd", for per-day file names.
     */
    public static String getDayTime() {
        // Device time zone; Locale.US keeps ASCII digits in every locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss" in GMT+8.
     */
    public static String getGMT8Time() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A fixed offset with no daylight saving, whatever the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }
}
