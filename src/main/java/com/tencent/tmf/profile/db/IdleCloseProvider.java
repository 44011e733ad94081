/*
 * Closes a content provider's database after a quiet period. Each operation is bracketed by
 * markOptStart and markOptEnd, and every end queues a check 35000 ms later on the main looper. If
 * no operation is active and the last activity was more than 35000 ms ago, the check starts a
 * short-lived HandlerThread that checks again under the provider's lock before calling closeDb.
 * Start, end and the close check share that lock and the active set, and a start cancels any close
 * message still queued.
 */
package com.tencent.tmf.profile.db;

import android.content.ContentProvider;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;

public abstract class IdleCloseProvider extends ContentProvider {
    private boolean debugLogging = false;
    private long lastActiveTime;
    /**
     * 正在执行的操作编号
     */
    private HashSet<Integer> activeOpts = new HashSet<>();

    private Handler closeHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            if (msg.what != 1) {
                return;
            }
            // Checked here on the main thread and again under the lock on the worker thread,
            // because an operation can start in the gap between the two checks.
            if (!canClose()){
                return;
            }
            // Every close starts a new thread that quits once closeDb has run, so closeDb runs off
            // the main looper.
            final HandlerThread thread = new HandlerThread("ProfileDBMonitor");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("TMF_ProfileDBMonitor","try close db "+ IdleCloseProvider.this.getClass().getSimpleName());
                    synchronized (IdleCloseProvider.this) {
                        if (canClose()) {
                            closeDb();
                        }
                    }
                    thread.quit();
                }
            });
        }
    };
    public synchronized void markOptStart(int optCode){
        // Removes any pending close message, so a start that comes right after an end keeps the
        // database open.
        closeHandler.removeMessages(1);
        lastActiveTime = System.currentTimeMillis();
        activeOpts.add(optCode);
        if(debugLogging) {
            Log.d("TMF_ProfileDBMonitor", "markOptStart opt = "+ optCode+" provider = " + IdleCloseProvider.this.getClass().getSimpleName());
        }
    }

    public synchronized void markOptEnd(int optCode){
        lastActiveTime = System.currentTimeMillis();
        activeOpts.remove(optCode);
        // Earlier queued checks are not removed here, so several checks can run one after another,
        // and each one calls canClose again.
        closeHandler.sendEmptyMessageDelayed(1,35000L);
        if(debugLogging) {
            Log.d("TMF_ProfileDBMonitor", "markOptEnd opt = " +optCode+" provider = " + IdleCloseProvider.this.getClass().getSimpleName());
        }
    }
    public synchronized boolean canClose(){
        Log.d("TMF_ProfileDBMonitor","checkcanClose timecost = " + (System.currentTimeMillis() - lastActiveTime) +" provider = " + IdleCloseProvider.this.getClass().getSimpleName());
        // lastActiveTime stays 0 until the first markOptStart or markOptEnd, so a provider that
        // was never used is never reported as closable.
        if (lastActiveTime > 0 &&
                (System.currentTimeMillis() - lastActiveTime)
                > 35000L &&
                activeOpts.isEmpty()
                ){
            Log.d("TMF_ProfileDBMonitor","can Close");
            return true;
        }
        Log.d("TMF_ProfileDBMonitor","can't Close");
        return false;
    }
    public abstract void closeDb();
}
