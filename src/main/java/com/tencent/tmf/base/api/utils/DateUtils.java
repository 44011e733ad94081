/*
 * Formats epoch milliseconds as year-month-day hours:minutes:seconds in the default time zone.
 */
package com.tencent.tmf.base.api.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static String formatYYMMDDHHMMSS(long timeMillis) {
        // Creates a new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
