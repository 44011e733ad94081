/*
 * App-display event with a duration du; after EtBase adds pf, du is always written under INDEX_DU,
 * zero included.
 */
package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

public class EtAppDisplay extends EtBase {
    public long du;

    public EtAppDisplay(long du) {
        super(ET_TYPE_APP_DISPLAY);
        this.du = du;
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        super.addToReportRecord(extras);

        extras.put(INDEX_DU, du + "");
    }
}
