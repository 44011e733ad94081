/*
 * User-id event whose id is stored in the inherited cui field, so Et.toReportRecord emits it under
 * INDEX_CUI when non-empty; the hook adds pf, always hybridH5, and lbl only when non-empty.
 */
package com.tencent.tmf.statistics.impl.event;

import android.text.TextUtils;

import java.util.Map;

public class EtCustomUserId extends EtBase {
    public int hybridH5 = 0;
    public String lbl;

    public EtCustomUserId(String cui) {
        super(ET_TYPE_CUSTOM_USER_ID);

        this.cui = cui;
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        super.addToReportRecord(extras);

        extras.put(INDEX_HYBRIDH5, hybridH5 + "");

        if (!TextUtils.isEmpty(lbl)) {
            extras.put(INDEX_LBL, lbl);
        }
    }
}
