/*
 * Records an app-display event for an interval; construction also stamps and stores it.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.event.EtAppDisplay;

public class AppDisplayTask extends EtAppDisplay {

    public AppDisplayTask(long interval) {
        super(interval);
        Tasks.stampAndStore(this);
    }
}
