/*
 * One log record; the constructor stamps the current time, and FileLogger sets threadInfo and
 * packageName after creating or reusing it.
 */
package com.tencent.could.component.common.log;

public class LogInfo {
    public String tag;
    public String message;
    public long timestamp;
    public String packageName;
    public String threadInfo;
    public int level;

    public LogInfo(int level, String tag, String msg) {
        this.level = level;
        this.timestamp = System.currentTimeMillis();
        this.tag = tag;
        this.message = msg;
    }

}
