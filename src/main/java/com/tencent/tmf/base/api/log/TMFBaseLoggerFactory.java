/*
 * Static entry point that hands out loggers from one shared ILoggerFactory, created lazily with
 * debug off when none was set.
 */
package com.tencent.tmf.base.api.log;

import com.tencent.tmf.base.api.log.logger.Logger;

/**
 * 日志门面
 *
 */
public final class TMFBaseLoggerFactory {

    private static volatile ILoggerFactory sILoggerFactory;

    public static ILoggerFactory getILoggerFactory() {
        if (sILoggerFactory == null) {
            sILoggerFactory = new AndroidLogLoggerFactory(false);
        }

        return sILoggerFactory;
    }

    public static final Logger getLogger(String tag, String name) {
        return getILoggerFactory().getLogger(tag, name);
    }

    /**
     * Must run before any getLogger or getILoggerFactory call, because those install the default
     * factory and a second assignment throws.
     */
    public static void setILoggerFactory(ILoggerFactory factory) {
        if (sILoggerFactory != null) {
            throw new RuntimeException("不能重复初始化");
        }
        sILoggerFactory = factory;
    }
}
