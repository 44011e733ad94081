/*
 * Owns the FileLogger; constructing it starts the logger's worker thread and its first cleanup
 * pass.
 */
package com.tencent.could.component.common.log;

import android.content.Context;

public class LogController {
    public FileLogger fileLogger;

    public LogController(Context context, LogConfig logConfig) {
        fileLogger = new FileLogger(context, logConfig);
    }

}
