/*
 * Sends one message with its numeric level and tag to an output.
 */
package com.tencent.tmf.statistics.impl.xlog.printer;

public interface Printer {

    void println(int level, String tag, String message);
}
