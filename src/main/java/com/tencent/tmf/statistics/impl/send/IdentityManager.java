/*
 * Process-wide holder of reporting identity: a vid and guid fetched once through the Shark client
 * in StatManager.config and cached, a session id built from the clock, a per-session sequence
 * counter, and a user-agent string that Ev reads. getVid and getGuid look in the field, then in
 * SettingsStore, and only then start one asynchronous request guarded by a flag, so they may
 * return null or empty until the callback stores a value.
 */
package com.tencent.tmf.statistics.impl.send;

import android.text.TextUtils;

import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.storage.settings.SettingsStore;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentityManager {
    /**
     * Notified only after a successful vid request; a vid loaded from SettingsStore does not
     * trigger it.
     */
    private VidListener listener;
    private String vid;
    private String guid;
    private String sessionId;
    // set while an asynchronous vid/guid request is pending
    private boolean vidRequesting = false;
    private boolean guidRequesting = false;
    /**
     * Starts at 1; nextSequence returns the current value then increments, so the first call after
     * resetSession returns "1".
     */
    private AtomicInteger sequence = new AtomicInteger(1);
    private String userAgent = "";

    public static class Holder {
        private static final IdentityManager instance = new IdentityManager();

        public static IdentityManager getInstance() {
            return instance;
        }
    }

    public static IdentityManager getInstance() {
        return IdentityManager.Holder.getInstance();
    }

    public interface VidListener
    {
        void onVid(String aVid);
    }

    public void setListener(VidListener aListener) {
        listener = aListener;
    }

    /**
     * Returns whatever vid is known now; on the first miss it starts a request and returns at
     * once, usually still empty, and later calls see the fetched value.
     */
    public String getVid() {
        if (TextUtils.isEmpty(vid) && !vidRequesting) {
            vid = SettingsStore.getInstance().getVid();
            if (!TextUtils.isEmpty(vid)) {
                return vid;
            }
            // Rechecks under the class lock so two threads passing the outer test do not both
            // start a request.
            synchronized (IdentityManager.class) {
                if (TextUtils.isEmpty(vid) && !vidRequesting) {
                    // Without a config or Shark client no request starts and the flag stays false,
                    // so a later call tries again.
                    if (StatManager.config == null || StatManager.config.getShark() == null) {
                        return vid;
                    }
                    vidRequesting = true;
                    StatManager.config.getShark().getVidAsyn(new IVidCallback() {
                        @Override
                        public void onCallback(int retCode, String rVid) {
                            if (retCode == 0) {
                                vid = rVid;
                                // Persisting the vid lets later runs load it from SettingsStore
                                // without a request.
                                SettingsStore.getInstance().setVid(rVid);
                                if (listener != null) {
                                    listener.onVid(rVid);
                                }
                            } else {
                                TMFStatLog.printD("get vid fail retCode = " + retCode);
                            }
                            // Cleared on success and on failure, so a failed request is retried on
                            // the next getVid call.
                            vidRequesting = false;
                        }
                    });
                }
            }
        }
        return vid;
    }

    /**
     * Creates the id lazily as the decimal string of System.currentTimeMillis and returns the same
     * id until resetSession replaces it.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (IdentityManager.class) {
                sessionId = String.valueOf(System.currentTimeMillis());
            }
        }
        return sessionId;
    }

    public String nextSequence() {
        return "" + sequence.getAndIncrement();
    }

    public synchronized String resetSession() {
        sessionId = String.valueOf(System.currentTimeMillis());
        sequence.set(1);
        return sessionId;
    }

    /**
     * Same lookup and request pattern as getVid, except a fetched guid is kept only in memory and
     * no listener is called.
     */
    public String getGuid() {
        if (TextUtils.isEmpty(guid) && !guidRequesting) {
            guid = SettingsStore.getInstance().getGuid();
            if (!TextUtils.isEmpty(guid)) {
                return guid;
            }
            synchronized (IdentityManager.class) {
                if (TextUtils.isEmpty(guid) && !guidRequesting) {
                    if (StatManager.config == null || StatManager.config.getShark() == null) {
                        return guid;
                    }
                    guidRequesting = true;
                    StatManager.config.getShark().getGuidAsyn(new IGuidCallback() {
                        @Override
                        public void onCallback(int errCode, String rGuid) {
                            if (errCode == 0) {
                                guid = rGuid;
                            } else {
                                TMFStatLog.printD("get guid fail errCode = " + errCode);
                            }
                            guidRequesting = false;
                        }
                    });
                }
            }
        }
        return guid;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
