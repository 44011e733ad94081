package com.tencent.tmf.statistics.impl.xlog.file.naming;

/**
 * getFileName must return a non-blank name, otherwise the appender throws IllegalArgumentException
 * on its writer thread.
 */
public interface NameProvider {
    /**
     * level for records to write, timestamp for the first record to be write
     * to current file
     *
     * @param level     level of record
     * @param timestamp timestamp for the record
     */
    String getFileName(int level, long timestamp);

    /**
     * is this name provider used to daily name provide
     */
    boolean isDailyRoll();
}
