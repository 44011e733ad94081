package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.event.Et;
import com.tencent.tmf.statistics.impl.send.IdentityManager;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;

/**
 * Stamps a new event with its session, sequence number and (when vid is on) the vid, then stores it
 * so it survives until it is sent.
 */
final class Tasks {

    private Tasks() {
    }

    static void stampAndStore(Et et) {
        IdentityManager identity = IdentityManager.getInstance();
        et.si = identity.getSessionId();
        // Each call takes a new number, so stamp each event exactly once.
        et.idx = identity.nextSequence();
        // StatManager.config must be set before any event is created.
        if (StatManager.config.isEnableVid()) {
            et.vid = identity.getVid();
        }
        // Gets -1 when storing failed.
        et.localId = EventDao.insert(et);
    }
}
