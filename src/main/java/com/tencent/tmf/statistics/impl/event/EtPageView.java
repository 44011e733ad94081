/*
 * Page-view event for page pi reached from rf, with duration du and hybrid flag taken by the
 * constructor. The hook adds EtBase's pf, then pi, rf and lbl only when non-empty, and du and
 * hybridH5 always, so a zero duration is still sent as "0"; lbl must be assigned after
 * construction to be reported.
 */
package com.tencent.tmf.statistics.impl.event;

import android.text.TextUtils;

import java.util.Map;

public class EtPageView extends EtBase {
    public String pi;
    public String rf;
    public long du;

    public int hybridH5 = 0;
    public String lbl;

    public EtPageView(String pi, String rf, long du, int hybridH5) {
        super(ET_TYPE_PAGE_VIEW);
        this.pi = pi;
        this.rf = rf;
        this.du = du;
        this.hybridH5 = hybridH5;
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        super.addToReportRecord(extras);

        if (!TextUtils.isEmpty(pi)) {
            extras.put(INDEX_PI, pi);
        }

        if (!TextUtils.isEmpty(rf)) {
            extras.put(INDEX_RF, rf);
        }

        extras.put(INDEX_DU, du + "");
        extras.put(INDEX_HYBRIDH5, hybridH5 + "");

        if (!TextUtils.isEmpty(lbl)) {
            extras.put(INDEX_LBL, lbl);
        }
    }
}
