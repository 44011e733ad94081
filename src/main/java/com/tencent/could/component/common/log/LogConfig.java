/*
 * Holds the settings FileLogger reads. To build one, fill the public fields of the nested builder
 * and pass it to the LogConfig constructor, which copies them through the builder's static
 * getters. Defaults: logging enabled with level checking, minimum level VERBOSE so nothing is
 * filtered, directory and file prefix "aiLog", and a three-day maximum age.
 */
package com.tencent.could.component.common.log;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class LogConfig {

    public boolean enabled;
    public int minLevel;                                // 最小日志级别

    /**
     * When true, FileLogger also sends ASSERT messages to Log.wtf.
     */
    public boolean checkLevel;                          // 不存在级别日志输出
    /**
     * Passed to the cleanup pass as the directory to scan; an empty value skips cleanup.
     */
    public String directory;                            // 日志文件存储路径
    /**
     * Milliseconds; FileLogger deletes files whose lastModified is older than now minus this
     * value.
     */
    public long maxAge;                                 // 保留日志时长
    public String filePrefix;                           // 日志存储名称

    public LogConfig(LogConfigBuilder builder) {
        LogConfigBuilder.getName(builder);
        this.directory = LogConfigBuilder.getDirectory(builder);
        this.checkLevel = LogConfigBuilder.getCheckLevel(builder);
        this.enabled = LogConfigBuilder.getEnabled(builder);
        this.maxAge = LogConfigBuilder.getMaxAge(builder);
        this.minLevel = LogConfigBuilder.getMinLevel(builder);
        this.filePrefix = LogConfigBuilder.getFilePrefix(builder);
    }

    public static class LogConfigBuilder {
        public String name = "aiLog";
        public String directory = "aiLog";
        public String filePrefix = "aiLog";
        public boolean checkLevel = true;
        public boolean enabled = true;
        public int minLevel = Log.VERBOSE;
        /**
         * Three days is 259,200,000 ms.
         */
        public long maxAge = TimeUnit.DAYS.toMillis(3);

        public static String getName(LogConfigBuilder builder) {
            return builder.name;
        }

        public static String getDirectory(LogConfigBuilder builder) {
            return builder.directory;
        }

        public static boolean getCheckLevel(LogConfigBuilder builder) {
            return builder.checkLevel;
        }


        public static boolean getEnabled(LogConfigBuilder builder) {
            return builder.enabled;
        }

        public static long getMaxAge(LogConfigBuilder builder) {
            return builder.maxAge;
        }

        public static int getMinLevel(LogConfigBuilder builder) {
            return builder.minLevel;
        }

        public static String getFilePrefix(LogConfigBuilder builder) {
            return builder.filePrefix;
        }
    }
}
