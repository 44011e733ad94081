/*
 * Contract for deciding whether the current log file must be closed and a new one opened.
 */
package com.tencent.tmf.statistics.impl.xlog.file.rollover;

import java.io.File;

public interface RollChecker {
    boolean shouldRoll(File file);
}
