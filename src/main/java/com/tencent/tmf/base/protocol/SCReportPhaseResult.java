/*
 * Single-field JCE reply carrying a result code under tag 0.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCReportPhaseResult extends JceStruct {
    /**
     * -1 is the unset value. writeTo omits it, and readFrom keeps -1 when tag 0 is absent, because
     * the current value is the fallback.
     */
    public int result = -1;

    @Override
    public JceStruct newInit() {
        return new SCReportPhaseResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.result = jceInputStream.read(this.result, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        int resultValue = this.result;
        if (resultValue != -1) {
            jceOutputStream.write(resultValue, 0);
        }
    }
}
