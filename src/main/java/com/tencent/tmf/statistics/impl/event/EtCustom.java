/*
 * Custom event named by ei, with optional duration, kv string, label and hybrid flag. Its hook
 * chains to EtBase, then writes ei, kv and lbl only when non-empty, while du and hybridH5 are
 * always written, so unset values go out as "0".
 */
package com.tencent.tmf.statistics.impl.event;

import android.text.TextUtils;

import java.util.Map;

public class EtCustom extends EtBase {
    public String ei;
    public long du;
    public String kv;
    public int hybridH5 = 0;
    public String lbl;

    public EtCustom(String ei) {
        super(ET_TYPE_CUSTOM);
        this.ei = ei;
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        super.addToReportRecord(extras);

        if (!TextUtils.isEmpty(ei)) {
            extras.put(INDEX_EI, ei);
        }

        extras.put(INDEX_DU, du + "");

        if (!TextUtils.isEmpty(kv)) {
            extras.put(INDEX_KV, kv);
        }

        extras.put(INDEX_HYBRIDH5, hybridH5 + "");

        if (!TextUtils.isEmpty(lbl)) {
            extras.put(INDEX_LBL, lbl);
        }
    }
}
