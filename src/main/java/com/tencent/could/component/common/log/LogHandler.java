/*
 * Runs on the given looper and writes log entries to daily files, keeping one LogWriter open
 * across messages. An entry with what 1 must carry a LogInfo in obj. Its timestamp picks the file,
 * the writer is reopened only when that file differs from the open one, and a single line is
 * appended and flushed. The entry then goes back to the shared pool.
 */
package com.tencent.could.component.common.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each log entry (message what 1) as a line to the day's file
 * directory/filePrefix_yyyyMMdd.log, then returns the entry to the pool.
 */
public class LogHandler extends Handler {
    private final LogConfig config;
    private final LogWriter writer;

    public LogHandler(Looper looper, LogConfig config, Context context) {
        super(looper);
        this.config = config;
        this.writer = new LogWriter(context);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        LogInfo info = (LogInfo) msg.obj;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(info.timestamp));
        File file = new File(config.directory, config.filePrefix + "_" + day + ".log");
        try {
            // Comparing files moves writing to the new day's file at midnight, and append mode
            // keeps lines already written.
            if (writer.writer == null || !file.equals(writer.file)) {
                writer.close();
                file.getParentFile().mkdirs();
                writer.file = file;
                writer.writer = new BufferedWriter(new FileWriter(file, true));
            }
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(info.timestamp));
            writer.writer.write(time + " " + info.threadInfo + " " + info.level + "/" + info.tag + ": " + info.message);
            writer.writer.newLine();
            writer.writer.flush();
        } catch (IOException e) {
            writer.close();
        }
        synchronized (LogInfoPool.class) {
            LogInfoPool.InstanceHolder.instance.pool.release(info);
        }
    }
}
