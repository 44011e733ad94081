/*
 * Static helpers that send work to the main thread, to a shared Looper created on first use, or to
 * the thread pool obtained from SharkRegistry.
 */
package shark;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程与任务调度工具
 */
public class ThreadPools {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Looper commonLooper = null;

    /**
     * 通过shark线程池创建一个HandlerThread
     */
    public static HandlerThread newFreeHandlerThread(String name, int priority) {
        Logger2.i("ExecutorHelper", "newFreeHandlerThread, threadName: " + name + " priority: " + priority);

        return SharkRegistry.getThreadPool().newFreeHandlerThread(name, priority);
    }

    /**
     * 获取共享的公共Looper，首次调用时创建线程
     */
    public static synchronized Looper getCommonLooper() {
        // Synchronized, so only one looper thread is ever created. HandlerThread.getLooper blocks
        // until the started thread has prepared its Looper.
        if (commonLooper == null) {
            HandlerThread ht = ThreadPools.newFreeHandlerThread("Shark-CommonLooper", -1);
            ht.start();
            commonLooper = ht.getLooper();
        }
        return commonLooper;
    }

    /**
     *
     * 创建一个单线程线程池
     *
     * @param name 线程池的名字，仅用于日志
     */
    public static ExecutorService newSingleThreadExecutor(String name) {
        Logger2.i("ExecutorHelper", "newSingleThreadExecutor, threadName: " + name);
        // The name is only logged; the executor's thread is not given this name.
        return Executors.newSingleThreadExecutor();
    }

    /**
     *
     * 将任务Runnable投放到主线程运行
     */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 将任务Runnable投放到shark的工作线程池执行
     */
    public static void addTask(Runnable runnable, String tag) {
        SharkRegistry.getThreadPool().addTask(runnable, tag);
    }

    /**
     * 将任务Runnable投放到shark的紧急任务线程池执行
     */
    public static void addUrgentTask(Runnable runnable, String tag) {
        SharkRegistry.getThreadPool().addUrgentTask(runnable, tag);
    }
}
