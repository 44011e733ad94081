/*
 * Carries three int fields as a JCE struct under tags 0, 1 and 2 (lastAliveStamp, lastAliveSource,
 * activeDay). Each is written only when non-zero and decoded with its current value as the
 * fallback, so a zero round-trips by being absent.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class aliveMsg extends JceStruct {
    public int activeDay = 0;
    public int lastAliveSource = 0;
    public int lastAliveStamp = 0;

    @Override
    public JceStruct newInit() {
        return new aliveMsg();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.lastAliveStamp = jceInputStream.read(this.lastAliveStamp, 0, false);
        this.lastAliveSource = jceInputStream.read(this.lastAliveSource, 1, false);
        this.activeDay = jceInputStream.read(this.activeDay, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Tag numbers here must stay in step with readFrom; changing one breaks decoding of data
        // written with the old numbering.
        int stampValue = this.lastAliveStamp;
        if (stampValue != 0) {
            jceOutputStream.write(stampValue, 0);
        }
        int sourceValue = this.lastAliveSource;
        if (sourceValue != 0) {
            jceOutputStream.write(sourceValue, 1);
        }
        int activeDayValue = this.activeDay;
        if (activeDayValue != 0) {
            jceOutputStream.write(activeDayValue, 2);
        }
    }
}
