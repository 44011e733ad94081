package com.tencent.tmf.base.api.log;

import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.log.logger.impl.EmptyLogger;
import com.tencent.tmf.base.api.log.logger.impl.IVLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Implementation of {@link ILoggerFactory} which returns a cached
 * {@link IVLogger} per tag and name in debug mode, and an
 * {@link EmptyLogger} otherwise.
 */
public class AndroidLogLoggerFactory implements ILoggerFactory {

    // key: tag + name, value: Logger
    // ConcurrentMap, since loggers may be requested from several threads
    private final ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();

    /**
     * Fixed at construction; when false, no logger is ever cached.
     */
    private boolean isDebug = false;

    public AndroidLogLoggerFactory(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Return an appropriate {@link Logger} instance by tag and name.
     */
    @Override
    public Logger getLogger(String tag, String name) {

        // Outside debug mode each call builds a fresh EmptyLogger and nothing is stored in the
        // map.
        if (!isDebug) {
            return new EmptyLogger();
        }

        // The key is tag and name joined with no separator, so "ab"+"c" and "a"+"bc" share one
        // logger.
        Logger log = loggerMap.get(tag + name);
        if (log != null) {
            return log;
        } else {
            Logger newInstance = new IVLogger(tag, name);
            // Two threads may both build a logger; putIfAbsent keeps the first one stored, and
            // both callers get that same instance.
            Logger oldInstance = loggerMap.putIfAbsent(tag + name, newInstance);
            return oldInstance == null ? newInstance : oldInstance;
        }
    }
}
