/*
 * Keeps a single app-wide stack of activities that callers push onto and remove from, and finishes
 * activities by class, by count from the top, up to a given class, or all at once. Every finish
 * goes through the private finish helper, which posts Activity.finish to the main thread, so the
 * activity closes after the current main-thread work ends. Only finishActivity and
 * finishAllActivity take entries out of the stack themselves; the count-based and up-to-class
 * methods leave their entries in place.
 */
package com.tencent.base.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面管理器
 */
public class ActivityStackManager {

    private static ActivityStackManager mInstance;
    /**
     * Static and shared by all callers; the private constructor creates it, and getInstance builds
     * the single instance on its first call.
     */
    private static Stack<Activity> activityStack;

    private ActivityStackManager() {
        activityStack = new Stack<>();
    }

    public static ActivityStackManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityStackManager();
        }
        return mInstance;
    }

    public void addActivity(Activity act) {
        activityStack.push(act);
    }

    public int getActivityNumber() {
        return activityStack.size();
    }

    /**
     * 判断堆栈中是否存在此类的Activity
     */
    public boolean checkActivity(Class<?> cls) {
        // Matches the exact class only, so an instance of a subclass of cls does not count.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    public Activity getTopActivity() {
        // The stack must not be empty; on an empty stack get(-1) throws.
        return activityStack.get(activityStack.size() - 1);
    }

    public Activity getBottomActivity() {
        // Throws on an empty stack, like getTopActivity.
        return activityStack.get(0);
    }

    /**
     * 移除指定的Activity
     */

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            finish(activity);
        }
    }

    private void finish(final Activity act){
        // Posting defers the finish even when the caller is already on the main thread.
        AppExecutors.getInstance().mainThread().execute(() -> act.finish());
    }

    /**
     * 返回指定类的Activity实例
     */

    public Activity getActivityActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void finishActivity(Class<?> cls) {
        // 遍历副本，finishActivity会从堆栈中移除元素
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束堆栈顶部的count个Activity
     */
    public void finishActivityAfter(int count) {
        // A count outside 1..size falls back to 1 (0 when the stack is empty), so at least the top activity is finished.
        int activityNumber = getActivityNumber();
        if(count>activityNumber||count<1){
            count=Math.min(1, activityNumber);
        }
        // Walks down from the top; for example, with 5 activities and count 2, indexes 4 and 3 are
        // finished, and both stay in the stack here.
        for (int i = activityNumber-1; i >=activityNumber-count; i--) {
            Activity activity = activityStack.get(i);
            finish(activity);
        }
    }

    /**
     * 返回Activity堆栈
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Popping empties the stack at once, while the finishes themselves run later on the main
        // thread.
        while (!activityStack.empty()) {
            Activity activity = activityStack.pop();
            if (activity != null) {
                finish(activity);
            }
        }
    }


    /**
     * 从栈顶依次结束Activity，直到遇到指定类的Activity
     */
    public boolean finishToActivity(Class<? extends Activity> cls, boolean isIncludeSelf) {
        int size = activityStack.size();
        // Finishes from the top down to the first activity whose class is cls or a superclass of
        // cls; that one is finished only when isIncludeSelf is set. With no match every activity
        // is finished and false is returned.
        for (int i = (size - 1); i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().isAssignableFrom(cls)) {
                if (isIncludeSelf) {
                    finish(activity);
                }
                return true;
            } else {
                finish(activity);
            }
        }
        return false;
    }
}
