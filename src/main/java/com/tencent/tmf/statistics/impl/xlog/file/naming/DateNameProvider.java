package com.tencent.tmf.statistics.impl.xlog.file.naming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * provide log file by it's content (date of log files)
 */
public class DateNameProvider implements NameProvider {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        public SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }

        public SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    /**
     * get log file name by date
     * <p>
     * timestamp for first log record to be write to file
     */
    @Override
    public String getFileName(int level, long timestamp) {
        SimpleDateFormat format = dateFormat.get();
        TimeZone tz = TimeZone.getDefault();
        // The zone is set on every call, so a change of the default time zone takes effect on the
        // next name.
        format.setTimeZone(tz);

        Date date = new Date(timestamp);
        return format.format(date);
    }

    @Override
    public boolean isDailyRoll() {
        return true;
    }
}
