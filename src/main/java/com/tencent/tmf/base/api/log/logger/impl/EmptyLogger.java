/*
 * Implements every Logger method with an empty body, and getName returns null. Substituting it for
 * a real logger silences all output without changing any caller. Callers still evaluate their
 * arguments before each call, so building a costly message still costs the same.
 */
package com.tencent.tmf.base.api.log.logger.impl;

import com.tencent.tmf.base.api.log.logger.Logger;

/**
 * Logger that drops every message (used outside debug mode).
 */
public class EmptyLogger implements Logger {

    @Override
    public String getName() { return null; }

    @Override
    public void trace(String msg) {}

    @Override
    public void trace(String format, Object arg) {}

    @Override
    public void trace(String format, Object arg1, Object arg2) {}

    @Override
    public void trace(String msg, Throwable t) {}

    /**
     * The varargs array is still allocated at the call site, even though it is ignored here.
     */
    @Override
    public void trace(String format, Object... argArray) {}

    @Override
    public void debug(String msg) {}

    @Override
    public void debug(String format, Object arg) {}

    @Override
    public void debug(String format, Object arg1, Object arg2) {}

    @Override
    public void debug(String msg, Throwable t) {}

    @Override
    public void debug(String format, Object... argArray) {}

    @Override
    public void info(String msg) {}

    @Override
    public void info(String format, Object arg) {}

    @Override
    public void info(String format, Object arg1, Object arg2) {}

    /**
     * The throwable is neither logged nor rethrown.
     */
    @Override
    public void info(String msg, Throwable t) {}

    @Override
    public void info(String format, Object... argArray) {}

    @Override
    public void warn(String msg) {}

    @Override
    public void warn(String format, Object arg) {}

    @Override
    public void warn(String format, Object arg1, Object arg2) {}

    @Override
    public void warn(String msg, Throwable t) {}

    @Override
    public void warn(String format, Object... argArray) {}

    @Override
    public void error(String msg) {}

    @Override
    public void error(String format, Object arg) {}

    @Override
    public void error(String format, Object arg1, Object arg2) {}

    @Override
    public void error(String msg, Throwable t) {}

    @Override
    public void error(String format, Object... argArray) {}

    /**
     * Neither json form serialises or reads its argument.
     */
    @Override
    public void json(Object object) {}

    @Override
    public void json(String object) {}

    /**
     * No file is created or written.
     */
    @Override
    public void write(String fileName, String content) {}

    @Override
    public void writeF(String format, Object content) {}
}
