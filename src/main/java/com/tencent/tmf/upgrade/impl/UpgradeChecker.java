/*
 * A manual check pulls through the requester and answers the callback it was given. Pushes are
 * registered once and reach each registered listener. Both routes go through check, which filters
 * the offer locally, asks the server to confirm the task id and only then stores the offer in
 * current. localUpgradeCheck, getTraceId and UpgradeReporter read current. manualCallback holds
 * only the latest manual request, so an older or cancelled request is never answered.
 */
package com.tencent.tmf.upgrade.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.tmf.upgrade.api.IUpgradeChecker;
import com.tencent.tmf.upgrade.api.IUpgradeRequester;
import com.tencent.tmf.upgrade.api.IUpgradeRequester.RawUpgradeInfo;
import com.tencent.tmf.upgrade.api.UpgradeCenter;
import com.tencent.tmf.upgrade.api.UpgradeInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the requester for upgrades (pulled or pushed), keeps an offer only when it is newer than
 * this build, not expired and confirmed by the server's double check, and answers on the main
 * thread.
 */
public class UpgradeChecker implements IUpgradeChecker {
    private static final UpgradeChecker instance = new UpgradeChecker();
    /**
     * Every result is posted to the main looper, whatever thread the requester calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list, so check can loop over listeners while registerUpgradeCheck adds to
     * it.
     */
    private final List<UpgradeCheckListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written from requester callbacks and read from other threads. It
     * stays null until a server double check succeeds.
     */
    private volatile RawUpgradeInfo current;
    /**
     * deliverManual compares callbacks by identity against this field, so a new manual check
     * silences the previous one.
     */
    private volatile UpgradeCheckCallback manualCallback;
    /**
     * Read and written only inside the synchronized registerUpgradeCheck.
     */
    private boolean pushRegistered;

    public static UpgradeChecker getInstance() {
        return instance;
    }

    public RawUpgradeInfo getCurrent() {
        return current;
    }

    /**
     * The trace id of the current upgrade task, "" when there is none.
     */
    public String getTraceId() {
        // The volatile field is read once, so the null check and the traceId read see the same
        // offer.
        RawUpgradeInfo raw = current;
        return raw == null || raw.traceId == null ? "" : raw.traceId;
    }

    @Override
    public void localUpgradeCheck(UpgradeCheckCallback callback) {
        // The stored offer is tested again, because it may have expired or this build may have
        // caught up since it was confirmed. No network call is made.
        RawUpgradeInfo raw = current;
        boolean has = raw != null && isNewAndLive(raw);
        deliver(callback, has ? HAS_NEW_VERSION : NO_NEW_VERSION, has ? toUpgradeInfo(raw) : null);
    }

    @Override
    public void manualCheckUpgrade(boolean showToast, final UpgradeCheckCallback callback) {
        IUpgradeRequester requester = UpgradeCenter.getUpgradeRequester();
        // With no requester the answer is NETWORK_ERROR. This goes through deliver directly, so it
        // does not depend on manualCallback.
        if (requester == null) {
            deliver(callback, NETWORK_ERROR, null);
            return;
        }
        // The callback must be stored before pulling, or deliverManual would drop the answer.
        manualCallback = callback;
        requester.pullUpgrade(new IUpgradeRequester.IUpgradeResultCallback() {
            @Override
            public void onResult(int result, RawUpgradeInfo raw) {
                // The requesters give the offer with whatever code, so only its presence counts.
                if (raw == null) {
                    // For example, a null offer with HAS_NETWORK_ERROR maps to NETWORK_ERROR, and
                    // a null offer with any other code maps to NO_NEW_VERSION.
                    deliverManual(callback, result == HAS_NETWORK_ERROR ? NETWORK_ERROR : NO_NEW_VERSION, null);
                } else {
                    check(raw, callback);
                }
            }
        });
    }

    @Override
    public synchronized void registerUpgradeCheck(UpgradeCheckListener listener) {
        // A null listener still triggers push registration below.
        if (listener != null) {
            listeners.add(listener);
        }
        IUpgradeRequester requester = UpgradeCenter.getUpgradeRequester();
        // Push registration happens only once. If no requester exists yet, pushRegistered stays
        // false and a later call tries again.
        if (pushRegistered || requester == null) {
            return;
        }
        pushRegistered = true;
        requester.registerUpgradePush(new IUpgradeRequester.IUpgradePushListener() {
            @Override
            public void onUpgrade(RawUpgradeInfo raw) {
                if (raw != null) {
                    check(raw, null);
                }
            }
        });
    }

    @Override
    public void cancelManualUpgradeChecker() {
        manualCallback = null;
    }

    /**
     * Validates an offer; a manual check (callback set) always gets an answer, a push reaches the
     * listeners only when valid.
     */
    private void check(final RawUpgradeInfo raw, final UpgradeCheckCallback callback) {
        // A failed local test skips the server double check. For a push, the callback is null and
        // nothing is delivered.
        if (!isNewAndLive(raw)) {
            Log.i("TMF_Upgrade", "upgrade ignored, buildNo=" + raw.newBuildNo + " expireTime=" + raw.expireTime);
            deliverManual(callback, NO_NEW_VERSION, null);
            return;
        }
        UpgradeCenter.getUpgradeRequester().checkUpgradeInfoValid(raw.taskId, new IUpgradeRequester.IUpgradeDCheckCallback() {
            @Override
            public void onResult(int result) {
                Log.i("TMF_Upgrade", "double check taskId=" + raw.taskId + " result=" + result);
                // DCHECK_ERROR becomes NETWORK_ERROR. Any other result that is not DCHECK_TRUE
                // means there is no new version.
                if (result != DCHECK_TRUE) {
                    deliverManual(callback, result == DCHECK_ERROR ? NETWORK_ERROR : NO_NEW_VERSION, null);
                    return;
                }
                // current is set only after the server confirms, so it always holds a confirmed
                // offer.
                current = raw;
                UpgradeInfo info = toUpgradeInfo(raw);
                // A manual result goes only to its own callback; the listeners hear only about
                // pushed offers.
                if (callback != null) {
                    deliverManual(callback, HAS_NEW_VERSION, info);
                } else {
                    for (final UpgradeCheckListener l : listeners) {
                        final UpgradeInfo i = info;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onUpgrade(i);
                            }
                        });
                    }
                }
            }
        });
    }

    private static boolean isNewAndLive(RawUpgradeInfo raw) {
        // Example with the build number at 118: an offer of 120 with expireTime 0 is kept, while
        // 120 with an expireTime already below System.currentTimeMillis() is dropped, and so is an
        // offer of 118. A non-positive expireTime means the offer never expires.
        return raw.newBuildNo > BidParser.getBuildNo()
                && (raw.expireTime <= 0 || raw.expireTime > System.currentTimeMillis());
    }

    private void deliverManual(UpgradeCheckCallback callback, int code, UpgradeInfo info) {
        // A cancelled or superseded manual check gets no answer.
        if (callback != null && callback == manualCallback) {
            deliver(callback, code, info);
        }
    }

    private void deliver(final UpgradeCheckCallback callback, final int code, final UpgradeInfo info) {
        // A null callback marks the push path, which has no caller to answer.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, info);
            }
        });
    }

    private static UpgradeInfo toUpgradeInfo(RawUpgradeInfo raw) {
        // newFeature becomes the content and newVersion the version name. A fresh UpgradeInfo is
        // built on each call.
        UpgradeInfo info = new UpgradeInfo();
        info.setApkUrl(raw.apkUrl);
        info.setTitle(raw.title);
        info.setContent(raw.newFeature);
        info.setVersionName(raw.newVersion);
        info.setBuildNo(raw.newBuildNo);
        info.setType(raw.type);
        return info;
    }
}
