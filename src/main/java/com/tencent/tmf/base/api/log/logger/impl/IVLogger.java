/*
 * Writes log messages to Android logcat under a fixed tag and prefixes each with the logger's name
 * in brackets. Every level method funnels into the private log method, which picks the matching
 * android.util.Log call. The placeholder overloads first build the text with MessageFormatter and
 * pass no throwable. Json output and file writes bypass log and are handed to PushGlobals with
 * their arguments as given.
 */
package com.tencent.tmf.base.api.log.logger.impl;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.base.internal.log.PushGlobals;
import com.tencent.tmf.base.api.log.format.MessageFormatter;
import com.tencent.tmf.base.api.log.logger.Logger;

/**
 * Logger backed by {@link android.util.Log}; json output and file writes
 * are handed to {@link PushGlobals}.
 */
public class IVLogger implements Logger {

    /**
     * Level codes that log switches on to choose the android.util.Log method.
     */
    private static final int LOG_LEVEL_ERROR = 1;
    private static final int LOG_LEVEL_WARN = 2;
    private static final int LOG_LEVEL_INFO = 3;
    private static final int LOG_LEVEL_DEBUG = 4;
    private static final int LOG_LEVEL_TRACE = 5;
    private static final int LOG_LEVEL_JSON = 6;
    private static final int LOG_LEVEL_FILE = 7;

    /**
     * Logcat tag, passed to every Log call and to PushGlobals.json.
     */
    private String tag;

    /**
     * Optional name; when it is non-empty it is prepended to each message, and getName returns it.
     */
    private String name;

    public IVLogger(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    /**
     * Builds the final text and routes it by level. A null throwable selects the two-argument Log
     * overload; otherwise the throwable is logged along with the message. Example: name "Net" and
     * msg "ok" give "[Net]ok".
     */
    private void log(int level, String msg, Throwable t) {
        // TextUtils.isEmpty treats both null and "" as empty, so an unnamed logger logs the bare
        // message without brackets.
        if (!TextUtils.isEmpty(name)) {
            msg = "[" + name + "]" + msg;
        }

        switch (level){
            case LOG_LEVEL_ERROR:
                if (t == null) {
                    Log.e(tag, msg);
                } else {
                    Log.e(tag, msg, t);
                }
                break;
            case LOG_LEVEL_WARN:
                if (t == null) {
                    Log.w(tag, msg);
                } else {
                    Log.w(tag, msg, t);
                }
                break;
            case LOG_LEVEL_INFO:
                if (t == null) {
                    Log.i(tag, msg);
                } else {
                    Log.i(tag, msg, t);
                }
                break;
            case LOG_LEVEL_DEBUG:
            // Trace has no logcat priority of its own here, so it falls through to the debug case
            // and is written with Log.d.
            case LOG_LEVEL_TRACE:
                if (t == null) {
                    Log.d(tag,msg);
                } else {
                    Log.d(tag,msg, t);
                }
        }
    }

    @Override
    public void debug(String msg) {
        log(LOG_LEVEL_DEBUG, msg, null);
    }

    @Override
    public void debug(String format, Object arg) {
        log(LOG_LEVEL_DEBUG, MessageFormatter.format(format, arg).getMessage(), null);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_DEBUG, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    /**
     * Java picks this overload over debug(String, Object) whenever the second argument is
     * statically a Throwable. The string is then logged as-is with the throwable rather than
     * formatted; the same holds for the other levels.
     */
    @Override
    public void debug(String msg, Throwable t) {
        log(LOG_LEVEL_DEBUG, msg, t);
    }

    /**
     * Java chooses this overload for three or more arguments or an explicit Object array; the text
     * is built by arrayFormat instead of format.
     */
    @Override
    public void debug(String format, Object... argArray) {
        log(LOG_LEVEL_DEBUG, MessageFormatter.arrayFormat(format, argArray).getMessage(), null);
    }

    @Override
    public void error(String msg) {
        log(LOG_LEVEL_ERROR, msg, null);
    }

    @Override
    public void error(String format, Object arg) {
        log(LOG_LEVEL_ERROR, MessageFormatter.format(format, arg).getMessage(), null);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_ERROR, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(LOG_LEVEL_ERROR,msg, t);
    }

    @Override
    public void error(String format, Object... argArray) {
        log(LOG_LEVEL_ERROR, MessageFormatter.arrayFormat(format, argArray).getMessage(), null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void info(String msg) {
        log(LOG_LEVEL_INFO,msg, null);
    }

    @Override
    public void info(String format, Object arg) {
        log(LOG_LEVEL_INFO, MessageFormatter.format(format, arg).getMessage(), null);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_INFO, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(LOG_LEVEL_INFO,msg, t);
    }

    @Override
    public void info(String format, Object... argArray) {
        log(LOG_LEVEL_INFO, MessageFormatter.arrayFormat(format, argArray).getMessage(), null);
    }

    /**
     * Json output skips log, so the name prefix is not applied; only the tag reaches PushGlobals.
     */
    @Override
    public void json(Object object) {
        PushGlobals.json(tag, object);
    }

    @Override
    public void json(String object) {
        PushGlobals.json(tag, object);
    }

    @Override
    public void trace(String msg) {
        log(LOG_LEVEL_TRACE,msg, null);
    }

    @Override
    public void trace(String format, Object arg) {
        log(LOG_LEVEL_TRACE, MessageFormatter.format(format, arg).getMessage(), null);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_TRACE, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void trace(String msg, Throwable t) {
        log(LOG_LEVEL_TRACE,msg, t);
    }

    @Override
    public void trace(String format, Object... argArray) {
        log(LOG_LEVEL_TRACE, MessageFormatter.arrayFormat(format, argArray).getMessage(), null);
    }

    @Override
    public void warn(String msg) {
        log(LOG_LEVEL_WARN,msg, null);
    }

    @Override
    public void warn(String format, Object arg) {
        log(LOG_LEVEL_WARN, MessageFormatter.format(format, arg).getMessage(), null);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_WARN, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(LOG_LEVEL_WARN,msg, t);
    }

    @Override
    public void warn(String format, Object... argArray) {
        log(LOG_LEVEL_WARN, MessageFormatter.arrayFormat(format, argArray).getMessage(), null);
    }

    /**
     * Delegates straight to PushGlobals; the tag and name play no part in file writes.
     */
    @Override
    public void write(String fileName, String content) {
        PushGlobals.write(fileName, content);
    }

    /**
     * Forwards format and the Object content to PushGlobals.write as given, without the tag or
     * name.
     */
    @Override
    public void writeF(String format, Object content) {
        PushGlobals.write(format, content);
    }
}
