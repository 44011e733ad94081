/*
 * Wraps a list of PhaseResult records as a JCE struct under tag 0. readFrom fills resultList from
 * the stream, and writeTo writes the list only when it is non-null.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSReportPhaseResult extends JceStruct {
    /**
     * Prototype list holding one PhaseResult, passed to the reader so it knows which element type
     * to decode.
     */
    public static ArrayList<PhaseResult> cache_resultList = new ArrayList();
    public ArrayList<PhaseResult> resultList = null;

    @Override
    public JceStruct newInit() {
        return new CSReportPhaseResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.resultList = (ArrayList<PhaseResult>) jceInputStream.read(cache_resultList, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        ArrayList<PhaseResult> arrayList = this.resultList;
        if (arrayList != null) {
            jceOutputStream.write(arrayList, 0);
        }
    }

    static {
        cache_resultList.add(new PhaseResult());
    }

}
