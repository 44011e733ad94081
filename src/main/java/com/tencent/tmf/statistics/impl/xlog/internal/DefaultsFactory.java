/*
 * Supplies the default strategies a log file appender is built from: date-based file names,
 * roll-over at 1 MB, no cleanup, and a line formatter. Each call returns a new instance, so
 * appenders never share one.
 */
package com.tencent.tmf.statistics.impl.xlog.internal;

import com.tencent.tmf.statistics.impl.xlog.file.cleanup.CleanChecker;
import com.tencent.tmf.statistics.impl.xlog.file.cleanup.NoCleanChecker;
import com.tencent.tmf.statistics.impl.xlog.file.naming.DateNameProvider;
import com.tencent.tmf.statistics.impl.xlog.file.naming.NameProvider;
import com.tencent.tmf.statistics.impl.xlog.file.rollover.RollChecker;
import com.tencent.tmf.statistics.impl.xlog.file.rollover.SizeRollChecker;
import com.tencent.tmf.statistics.impl.xlog.format.LogFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Defaults of a log file appender: a file a day, rolled at 1 MB, never cleaned, lines
 * "time level/tag: message".
 */
public final class DefaultsFactory {

    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private DefaultsFactory() {
    }

    public static NameProvider createNameProvider() {
        return new DateNameProvider();
    }

    public static RollChecker createRollChecker() {
        return new SizeRollChecker(MAX_FILE_SIZE);
    }

    public static CleanChecker createCleanChecker() {
        return new NoCleanChecker();
    }

    public static LogFormatter createFormatter() {
        return new LogFormatter() {
            @Override
            public CharSequence format(long timestamp, int level, String tag, String message) {
                // A new formatter on each call, because SimpleDateFormat is not thread-safe.
                // Locale.US keeps the digits ASCII, while the device's time zone still applies;
                // e.g. "2000-01-01 12:00:00.000 3/TMFStat: hi" with the level as a number.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timestamp));
                return time + " " + level + "/" + tag + ": " + message;
            }
        };
    }
}
