/*
 * Contract for deciding, one file at a time, whether a log file should be cleaned up.
 */
package com.tencent.tmf.statistics.impl.xlog.file.cleanup;

import java.io.File;

public interface CleanChecker {
    boolean shouldClean(File file);
}
