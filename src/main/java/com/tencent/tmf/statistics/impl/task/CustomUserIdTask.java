/*
 * Records a custom-user-id event: the labels map becomes lbl through mapToKv, and construction
 * itself stamps and stores it.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.event.EtCustomUserId;

import java.util.Map;

public class CustomUserIdTask extends EtCustomUserId {

    public CustomUserIdTask(String customUserId, Map<String, String> labels, int hybridH5) {
        super(customUserId);
        this.lbl = mapToKv(labels);
        this.hybridH5 = hybridH5;
        Tasks.stampAndStore(this);
    }
}
