/*
 * Turns one log record's time, level, tag and message into text.
 */
package com.tencent.tmf.statistics.impl.xlog.format;

public interface LogFormatter {

    CharSequence format(long timestamp, int level, String tag, String message);
}
