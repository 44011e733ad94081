/*
 * Posts runnables to the main looper through one shared Handler. postAtFront places the runnable
 * ahead of those already queued.
 */
package app.offline;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private static final MainThreadPoster instance = new MainThreadPoster();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadPoster getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postAtFront(Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }
}
