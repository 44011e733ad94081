/*
 * Base for non-session events: its hook writes pf, 1 unless changed, under INDEX_PF, and each
 * subclass shown calls it first.
 */
package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

public class EtBase extends Et {
    public int pf = 1;

    public EtBase(int eventType) {
        super(eventType);
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        extras.put(INDEX_PF, pf + "");
    }
}
