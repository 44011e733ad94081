/*
 * Runs a repeating timer on the shared common looper. Starting arms it, each beat calls the
 * listener and re-arms it, a reset pushes the next beat a full interval out, and stopping cancels
 * it. The running flag, guarded by the object's lock, decides whether schedule posts anything.
 */
package shark;

import android.content.Context;
import android.os.Handler;

/**
 * Calls onHeartBeat every getHeartBeatInterval() seconds while started.
 */
public class HeartBeatController {

    public interface HeartBeatListener {
        void onHeartBeat();

        int getHeartBeatInterval();
    }

    /**
     * Marks the owner that reconnects the channel; the controller itself never calls it.
     */
    public interface ReconnectListener {
    }

    private final HeartBeatListener listener;
    private final Handler handler = new Handler(ThreadPools.getCommonLooper());
    private boolean running;
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            listener.onHeartBeat();
            // Re-arming after the callback keeps the beat going; once stopHeartBeat has cleared
            // running, schedule only removes.
            schedule();
        }
    };

    public HeartBeatController(Context context, HeartBeatListener listener, ReconnectListener reconnectListener) {
        this.listener = listener;
    }

    public synchronized void startHeartBeat() {
        running = true;
        schedule();
    }

    public synchronized void stopHeartBeat(String reason) {
        Logger2.info("HeartBeatController", "[shark_hb]stopHeartBeat(), reason: " + reason);
        running = false;
        handler.removeCallbacks(beat);
    }

    /**
     * Restarts the interval from now, as after any traffic.
     */
    public synchronized void resetHeartBeat() {
        if (running) {
            schedule();
        }
    }

    private synchronized void schedule() {
        // Removing first keeps at most one beat pending, so repeated resets or starts never stack
        // timers.
        handler.removeCallbacks(beat);
        if (running) {
            // The interval is in seconds with a floor of 10: an interval of 3 gives 10000 ms, and
            // 30 gives 30000 ms.
            handler.postDelayed(beat, Math.max(listener.getHeartBeatInterval(), 10) * 1000L);
        }
    }
}
