/*
 * Holds one reported phase outcome as a JCE struct with six optional tagged fields: tags 0 to 5 in
 * the order taskId, cmd, phase, result, extraData, pushId. writeTo skips any field still at its
 * default (0 or null). readFrom passes each field's current value as the fallback, so on a fresh
 * instance a skipped field decodes back to its default.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhaseResult extends JceStruct {
    /**
     * One-byte prototype telling the reader that tag 4 is a byte array; the static block sets its
     * only element to 0.
     */
    public static byte[] cache_extraData = new byte[1];
    public int cmd = 0;
    public byte[] extraData = null;
    public int phase = 0;
    public long pushId = 0;
    public int result = 0;
    public long taskId = 0;

    @Override
    public JceStruct newInit() {
        return new PhaseResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.taskId = jceInputStream.read(this.taskId, 0, false);
        this.cmd = jceInputStream.read(this.cmd, 1, false);
        this.phase = jceInputStream.read(this.phase, 2, false);
        this.result = jceInputStream.read(this.result, 3, false);
        // Tag 4 is read using cache_extraData as the example, not the current field value.
        this.extraData = jceInputStream.read(cache_extraData, 4, false);
        this.pushId = jceInputStream.read(this.pushId, 5, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        long taskIdValue = this.taskId;
        if (taskIdValue != 0) {
            jceOutputStream.write(taskIdValue, 0);
        }
        int cmdValue = this.cmd;
        if (cmdValue != 0) {
            jceOutputStream.write(cmdValue, 1);
        }
        int phaseValue = this.phase;
        if (phaseValue != 0) {
            jceOutputStream.write(phaseValue, 2);
        }
        int resultValue = this.result;
        if (resultValue != 0) {
            jceOutputStream.write(resultValue, 3);
        }
        byte[] extraDataValue = this.extraData;
        if (extraDataValue != null) {
            jceOutputStream.write(extraDataValue, 4);
        }
        long pushIdValue = this.pushId;
        if (pushIdValue != 0) {
            jceOutputStream.write(pushIdValue, 5);
        }
    }

    static {
        cache_extraData[0] = 0;
    }

}
