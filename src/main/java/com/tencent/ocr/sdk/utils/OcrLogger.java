/*
 * Offers one shared logger whose levels map onto Android Log. log and debug both write at debug
 * level, while info and warn write at their own levels. Each message passes through
 * String.valueOf, so a null message is logged as the text null.
 */
package com.tencent.ocr.sdk.utils;

import android.util.Log;

/**
 * The recognition's log, written to logcat.
 */
public class OcrLogger {

    public static final class Holder {
        public static final OcrLogger INSTANCE = new OcrLogger();
    }

    public void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
