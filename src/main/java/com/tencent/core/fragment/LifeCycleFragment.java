/*
 * Forwards a host's attach, activity-result and destroy callbacks to a single listener, so code
 * that is not a fragment can follow that host's lifecycle and receive its activity results.
 * startListener finds the fragment by tag, or creates and adds it, and installs the listener. The
 * listener is notified on destroy and then dropped.
 */
package com.tencent.core.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class LifeCycleFragment extends Fragment {

    /**
     * Null until setListener is called, and cleared in onDestroy so the fragment does not hold on
     * to the listener afterwards.
     */
    private LifecycleListener listener;

    public interface LifecycleListener {

        void onAttach(LifeCycleFragment fragment, @NonNull Context context);

        void onActivityResult(LifeCycleFragment fragment, int requestCode, int resultCode, @Nullable Intent data);

        void onDestroy(LifeCycleFragment fragment);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(listener != null){
            listener.onAttach(this, context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(listener != null){
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is told before super.onDestroy, so it still sees the fragment in its
        // pre-destroy state.
        if(listener != null){
            listener.onDestroy(this);
            listener = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces any earlier listener and returns this for chaining.
     */
    public LifeCycleFragment setListener(LifecycleListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reuses a fragment already registered under the tag, adding it only when not yet added, and
     * always replaces its listener with the one given.
     */
    public static void startListener(String tag, FragmentManager fm, LifecycleListener listener){
        LifeCycleFragment mLifeCycleFragment = (LifeCycleFragment) fm.findFragmentByTag(tag);
        if (mLifeCycleFragment == null) {
            mLifeCycleFragment = new LifeCycleFragment();
        }
        mLifeCycleFragment.setListener(listener);
        // The listener is set before the add, so the onAttach that runs when the transaction
        // executes already reaches it. commitAllowingStateLoss lets the add go through even after
        // the host has saved its state.
        if (!mLifeCycleFragment.isAdded()) {
            fm.beginTransaction().add(mLifeCycleFragment, tag).commitAllowingStateLoss();
        }
    }
}
