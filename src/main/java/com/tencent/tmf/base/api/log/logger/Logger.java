/*
 * Declares the logging surface. Each of the five levels, trace through error, has the same five
 * overloads: a plain message, one or two format arguments, a throwable and a varargs form. The
 * interface also declares a name, JSON output and two write methods.
 */
package com.tencent.tmf.base.api.log.logger;

/**
 * Logger facade; "{}" in a format is replaced by the next argument.
 */
public interface Logger {

    String getName();

    void trace(String msg);

    void trace(String format, Object arg);

    void trace(String format, Object arg1, Object arg2);

    /**
     * For an argument whose static type is Throwable, Java picks this overload over the
     * one-argument format form.
     */
    void trace(String msg, Throwable t);

    /**
     * Calls with one or two arguments resolve to the fixed-arity overloads first; this form is
     * used for three or more.
     */
    void trace(String format, Object... argArray);

    void debug(String msg);

    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void debug(String msg, Throwable t);

    void debug(String format, Object... argArray);

    void info(String msg);

    void info(String format, Object arg);

    void info(String format, Object arg1, Object arg2);

    void info(String msg, Throwable t);

    void info(String format, Object... argArray);

    void warn(String msg);

    void warn(String format, Object arg);

    void warn(String format, Object arg1, Object arg2);

    void warn(String msg, Throwable t);

    void warn(String format, Object... argArray);

    void error(String msg);

    void error(String format, Object arg);

    void error(String format, Object arg1, Object arg2);

    void error(String msg, Throwable t);

    void error(String format, Object... argArray);

    void json(Object object);

    /**
     * A String argument resolves here, and any other type resolves to json(Object).
     */
    void json(String object);

    void write(String fileName, String content);

    void writeF(String format, Object content);
}
