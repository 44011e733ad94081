package com.tencent.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.tencent.base.listener.ActivityForResultListener;
import com.tencent.base.listener.ApponLowMemoryListener;
import com.tencent.base.listener.KeyBackListener;
import com.tencent.base.view.SwipeBackLayout;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

/**
 * Base of the app's activities: results delivered to a listener per request code, memory and back
 * key listeners, and swipe-from-the-left-edge to close.
 */
public class BaseActivity extends RxAppCompatActivity {

    /**
     * One listener per request code; a second call with the same code replaces the first.
     */
    private final SparseArray<ActivityForResultListener> resultListeners = new SparseArray<>();
    private ApponLowMemoryListener lowMemoryListener;
    private KeyBackListener backListener;

    /**
     * Starts intent; its result goes to listener instead of onActivityResultWithoutListener.
     */
    public void startActivityForResult(Intent intent, int requestCode, ActivityForResultListener listener) {
        // Stored before the start, so the listener is in place when the result comes.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityForResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so a listener hears one result only; to hear another it
            // must register again.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            onActivityResultWithoutListener(requestCode, resultCode, data);
        }
    }

    /**
     * A result started without a listener.
     */
    protected void onActivityResultWithoutListener(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read in onPostCreate, after a subclass's onCreate has set the content view and its own
        // flags.
        if (isSwipeBack()) {
            SwipeBackLayout layout = new SwipeBackLayout(this);
            // Goes through this activity's finish, so a subclass override of finish runs too.
            layout.setSwipeCallBack(this::finish);
            layout.attachToActivity(this);
        }
    }

    /**
     * Whether a drag from the left edge closes the page; read once the content view is set.
     */
    public boolean isSwipeBack() {
        return true;
    }

    public void setLowMemoryListener(ApponLowMemoryListener listener) {
        this.lowMemoryListener = listener;
    }

    public void setOnBackListener(KeyBackListener listener) {
        this.backListener = listener;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (lowMemoryListener != null) {
            lowMemoryListener.sonTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (lowMemoryListener != null) {
            lowMemoryListener.onLowMemory();
        }
    }

    /**
     * The back listener hears a back press that leaves the page.
     */
    @Override
    public void onBackPressed() {
        // Told before the page leaves; it cannot stop the back press.
        if (backListener != null) {
            backListener.onBack();
        }
        super.onBackPressed();
    }
}
