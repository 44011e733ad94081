package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.event.EtCustom;

import java.util.Map;

/**
 * Custom event: the action map goes to kv, the ext map to lbl, a time flag to du.
 */
public class CustomEventTask extends EtCustom {

    public CustomEventTask(String eventId, Map<String, String> actionE, Map<String, String> ext, int hybridH5) {
        // Uses a time flag of 0.
        this(eventId, 0, actionE, ext, hybridH5);
    }

    public CustomEventTask(String eventId, int timeFlag, Map<String, String> actionE, Map<String, String> ext, int hybridH5) {
        super(eventId);
        this.du = timeFlag;
        this.kv = mapToKv(actionE);
        this.lbl = mapToKv(ext);
        this.hybridH5 = hybridH5;
        // Stored last, so the stored JSON already holds du, kv, lbl and hybridH5.
        Tasks.stampAndStore(this);
    }
}
