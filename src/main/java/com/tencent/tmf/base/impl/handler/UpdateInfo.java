package com.tencent.tmf.base.impl.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One Handler per name, each on its own started HandlerThread of that name.
 */
public class UpdateInfo extends Handler {

    private static final Map<String, UpdateInfo> sHandlers = new HashMap<>();

    private UpdateInfo(Looper looper) {
        super(looper);
    }

    /**
     * synchronized so that two first callers with one name get a single thread. Nothing here quits
     * the threads, so each name keeps its thread.
     */
    public static synchronized UpdateInfo getInstance(String name) {
        UpdateInfo handler = sHandlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            // Started before getLooper, which blocks until the looper exists.
            thread.start();
            handler = new UpdateInfo(thread.getLooper());
            sHandlers.put(name, handler);
        }
        return handler;
    }
}
