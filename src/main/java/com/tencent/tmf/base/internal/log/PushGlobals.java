package com.tencent.tmf.base.internal.log;

import android.util.Log;

import com.google.gson.Gson;
import com.tencent.tmf.base.api.TMFBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Json output to logcat and log lines appended to files under the app's files/tmf_log.
 */
public final class PushGlobals {

    private static final Gson GSON = new Gson();

    private PushGlobals() {
    }

    public static void json(String tag, Object object) {
        // Strings go out as they are and anything else through Gson, so a String is never quoted
        // twice.
        Log.d(tag, object instanceof String ? (String) object : GSON.toJson(object));
    }

    public static void write(String fileName, Object content) {
        if (TMFBase.getContext() == null || fileName == null) {
            return;
        }
        File dir = new File(TMFBase.getContext().getFilesDir(), "tmf_log");
        // The line is dropped when the directory cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // true appends, so each call adds one line to the file.
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            // Concatenation writes a null content as the text "null".
            writer.write(content + "\n");
        } catch (IOException e) {
            Log.w("TMFBase", "write log fail: " + e);
        }
    }
}
