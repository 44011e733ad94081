/*
 * Static logging helpers that all funnel into one private method with an Android priority: each
 * public name maps to exactly one level, whether verbose, debug, info, warn or error. Every helper
 * takes an optional throwable; only the first one given is used, and its stack trace is appended
 * to the message after a newline.
 */
package shark;

import android.util.Log;

/**
 * The channel's static logger: (tag, msg[, throwable]) under the names its callers use, at the
 * level each name stands for.
 */
public class Logger2 {
    /**
     * verbose is the only VERBOSE entry point; the debug names start at DEBUG.
     */
    public static void verbose(String tag, String msg, Throwable... t) { log(Log.VERBOSE, tag, msg, t); }

    public static void d(String tag, String msg, Throwable... t) { log(Log.DEBUG, tag, msg, t); }

    public static void debug(String tag, String msg, Throwable... t) { log(Log.DEBUG, tag, msg, t); }

    public static void debugWithThrowable(String tag, String msg, Throwable... t) { log(Log.DEBUG, tag, msg, t); }

    public static void i(String tag, String msg, Throwable... t) { log(Log.INFO, tag, msg, t); }

    public static void info(String tag, String msg, Throwable... t) { log(Log.INFO, tag, msg, t); }

    /**
     * g logs at INFO, like i and info.
     */
    public static void g(String tag, String msg, Throwable... t) { log(Log.INFO, tag, msg, t); }

    public static void w(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    public static void warn(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    /**
     * k logs at WARN, alongside w and warn.
     */
    public static void k(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    public static void warnException(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    public static void warnThrowable(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    public static void warnWithCause(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    public static void warnWithThrowable(String tag, String msg, Throwable... t) { log(Log.WARN, tag, msg, t); }

    public static void e(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void error(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    /**
     * m, and l below, log at ERROR, like e and error.
     */
    public static void m(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void l(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void alert(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void errorWithCause(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void errorWithThrowable(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void failWithCause(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    public static void logException(String tag, String msg, Throwable... t) { log(Log.ERROR, tag, msg, t); }

    private static void log(int priority, String tag, String msg, Throwable[] t) {
        // Throwables past the first are ignored, and a null first one logs the message alone;
        // Log.println writes the whole text under the single priority.
        Log.println(priority, tag, t.length > 0 && t[0] != null ? msg + "\n" + Log.getStackTraceString(t[0]) : msg);
    }
}
