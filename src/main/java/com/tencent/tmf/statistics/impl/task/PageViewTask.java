/*
 * Records a page-view event for page pi and referrer rf; ext becomes lbl, and construction stamps
 * and stores it.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.event.EtPageView;

import java.util.Map;

public class PageViewTask extends EtPageView {

    public PageViewTask(String pi, String rf, long interval, int hybridH5, Map<String, String> ext) {
        super(pi, rf, interval, hybridH5);
        this.lbl = mapToKv(ext);
        Tasks.stampAndStore(this);
    }
}
