package com.tencent.tmf.statistics.impl.xlog.file.rollover;

import java.io.File;

/**
 * roll when file size is larger then specified byte count
 */
public class SizeRollChecker implements RollChecker {
    /**
     * file larger the specified byte count should not be written to
     */
    private long maxSize;

    public SizeRollChecker(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * if the log file is too large, current log file should rolled over, new log file should be opened
     */
    @Override
    public boolean shouldRoll(File file) {
        if (file == null) {
            return false;
        }

        // The check happens before the write and uses a strict greater-than. A file is still
        // written at exactly maxSize, so it can pass maxSize by up to one record.
        long curLenth = file.length();

        return curLenth > maxSize;
    }
}
