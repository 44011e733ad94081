/*
 * Keeps one Handler per name and creates and starts its HandlerThread on the first request. The
 * method is synchronized so that two callers cannot start two threads for the same name. The map
 * never removes entries, so each thread lives as long as the process.
 */
package app.offline;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * One started handler thread per name.
 */
public class HandlerThreads {
    private static final Map<String, Handler> handlers = new HashMap<>();

    public static synchronized Handler getHandler(String name) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(name, handler);
        }
        return handler;
    }
}
