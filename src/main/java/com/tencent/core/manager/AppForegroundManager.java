/*
 * Keeps a process-wide list of AppForegroundListener observers in a singleton and forwards each
 * foreground or background change to every registered observer, in registration order. The
 * instance is created by a nested holder class.
 */
package com.tencent.core.manager;

import com.tencent.core.listener.AppForegroundListener;

import java.util.ArrayList;

/**
 * App前后台观察者
 */
public class AppForegroundManager {

    private ArrayList<AppForegroundListener> observers = new ArrayList<>();

    public static AppForegroundManager getInstance() {
        return SingletonClassInstance.instance;
    }

    /**
     * A null listener is ignored, and one already in the list is not added again, so each observer
     * is called at most once per notification.
     */
    public void addListener(AppForegroundListener listener) {
        if (listener != null) {
            if (!observers.contains(listener)) {
                observers.add(listener);
            }
        }
    }

    public void clearListener() {
        observers.clear();
    }

    /**
     * Iterates by index and reads size on each pass, so a listener added during a callback is also
     * called in the same round.
     */
    public void notifyForegroundStateChanged(boolean isForeground) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).isForeground(isForeground);
        }
    }

    public void removeListener(AppForegroundListener listener) {
        if (listener != null) {
            if (observers.contains(listener)) {
                observers.remove(listener);
            }
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once by class initialization.
     */
    public static class SingletonClassInstance {
        private static final AppForegroundManager instance = new AppForegroundManager();

        private SingletonClassInstance() {

        }
    }

    private AppForegroundManager() {

    }

}
