package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.event.EtSession;
import com.tencent.tmf.statistics.impl.send.IdentityManager;

/**
 * Starts a new session (new session id, numbering from 1) and is its first event.
 */
public class SessionTask extends EtSession {

    public SessionTask() {
        super();
        // Reset before stamping, so this event carries the new session id and sequence number 1.
        IdentityManager.getInstance().resetSession();
        Tasks.stampAndStore(this);
    }
}
