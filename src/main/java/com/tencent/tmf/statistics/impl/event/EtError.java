/*
 * Error event: the constructor fills the error fields and the hook writes them after EtBase's pf.
 * The numeric fields eEa, ePid, eThn and ePr are always written as decimal strings, zero included,
 * while the string fields ePna, eNa, eFra and eMd5 are written only when non-empty.
 */
package com.tencent.tmf.statistics.impl.event;

import android.text.TextUtils;

import java.util.Map;

public class EtError extends EtBase {
    public int eEa;
    public String ePna;
    public int ePid;
    public long eThn;
    public String eNa;
    public int ePr;
    public String eFra;
    /**
     * Not set by the constructor; it is reported only if assigned a non-empty value afterwards.
     */
    public String eMd5;

    public EtError(int eEa, String ePna, int ePid, long eThn, String eNa, int ePr, String eFra) {
        super(ET_TYPE_ERROR);

        this.eEa = eEa;
        this.ePna = ePna;
        this.ePid = ePid;
        this.eThn = eThn;
        this.eNa = eNa;
        this.ePr = ePr;
        this.eFra = eFra;
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        super.addToReportRecord(extras);
        extras.put(INDEX_E_EA, eEa + "");

        if (!TextUtils.isEmpty(ePna)) {
            extras.put(INDEX_E_PNA, ePna);
        }

        extras.put(INDEX_E_PID, ePid + "");
        extras.put(INDEX_E_THN, eThn + "");

        if (!TextUtils.isEmpty(eNa)) {
            extras.put(INDEX_E_NA, eNa);
        }

        extras.put(INDEX_E_PR, ePr + "");

        if (!TextUtils.isEmpty(eFra)) {
            extras.put(INDEX_E_FRA, eFra);
        }

        if (!TextUtils.isEmpty(eMd5)) {
            extras.put(INDEX_E_MD5, eMd5);
        }
    }
}
