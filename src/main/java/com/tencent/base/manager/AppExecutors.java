/*
 * Gives the app one shared set of thread pools: a fixed pool of three for disk work, a growing
 * cached pool for network work, a scheduled pool of five for delayed and repeating tasks, and an
 * executor that posts to the main looper. getInstance lazily builds a single instance with
 * double-checked locking, while the public constructors let a caller supply other executors. The
 * two Rx helpers run a timer or an interval that is bound to an activity's DESTROY event and
 * deliver ticks on the main thread.
 */
package com.tencent.base.manager;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Global executor pools for the whole application.
 */
public class AppExecutors {

    private static final String TAG = "AppExecutors";

    private final ExecutorService diskIO;

    private final ExecutorService networkIO;

    private final Executor mainThread;

    private final ScheduledExecutorService scheduledExecutor;

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile AppExecutors appExecutors;

    public AppExecutors() {
        // Each call builds fresh pools, so only getInstance shares one set across the app.
        this(diskIoExecutor(), networkExecutor(), new MainThreadExecutor(), scheduledThreadPoolExecutor());
    }

    public AppExecutors(ExecutorService diskIO, ExecutorService networkIO, Executor mainThread, ScheduledExecutorService scheduledExecutor) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
        this.scheduledExecutor = scheduledExecutor;
    }

    public static AppExecutors getInstance() {
        if (appExecutors == null) {
            synchronized (AppExecutors.class) {
                if (appExecutors == null) {
                    appExecutors = new AppExecutors();
                }
            }
        }
        return appExecutors;
    }

    public ExecutorService diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public ScheduledFuture scheduleDelay(Runnable command, int delay) {
        // The delay is in milliseconds, and the returned future can cancel the task before it
        // runs.
        return scheduledExecutor.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture scheduleInterval(Runnable command, int rateTime) {
        // Runs at once, then every rateTime milliseconds from the start of each run, until the
        // future is cancelled.
        return scheduledExecutor.scheduleAtFixedRate(command, 0, rateTime, TimeUnit.MILLISECONDS);
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }


    public static class MainThreadExecutor implements Executor {

        /**
         * Bound to the main looper, so posted work runs on the UI thread whatever thread calls
         * execute.
         */
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {}

        @Override
        public void execute(@NonNull Runnable command) {
            mainThreadHandler.post(command);
        }
    }

    /**
     * IOThreadPoolExecutor
     */
    private static ExecutorService diskIoExecutor() {
        // 3 threads for disk operation.
        return Executors.newFixedThreadPool(3);
    }

    /**
     * networkThreadPoolExecutor
     */
    private static ExecutorService networkExecutor() {
        // Creates threads as needed and reuses idle ones, so the number of concurrent network
        // tasks is not capped.
        return Executors.newCachedThreadPool();
    }

    private static ScheduledExecutorService scheduledThreadPoolExecutor() {
        // Keeps five core threads for scheduleDelay and scheduleInterval.
        return new ScheduledThreadPoolExecutor(5);
    }

    public void setDelayTime(RxAppCompatActivity mActivity, long second, Consumer<Long> subscriber) {
        // The value named second is read as milliseconds; the timer is disposed if the activity
        // reaches DESTROY before it fires.
        Observable.timer(second, TimeUnit.MILLISECONDS)
                .compose(mActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Disposable setInterval(RxAppCompatActivity mActivity, long second, Consumer<Long> subscriber) {
        // Ticks every given number of milliseconds until the returned Disposable is disposed or
        // the activity is destroyed.
        return Observable.interval(second, TimeUnit.MILLISECONDS)
                .compose(mActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
