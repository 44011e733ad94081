/*
 * Holds a single push report result, with EPRC_FAILED from EPushResulttCode as its default.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCReportPushResult extends JceStruct {
    /**
     * The default -10001 equals EPRC_FAILED. A result never set therefore reads as a failure, and
     * a reader that finds no tag 0 keeps -10001.
     */
    public int result = -10001;

    @Override
    public JceStruct newInit() {
        return new SCReportPushResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.result = jceInputStream.read(this.result, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // The result is written only when it differs from -10001; for example, 0 is written while
        // -10001 is omitted.
        if (this.result != -10001) {
            jceOutputStream.write(this.result, 0);
        }
    }
}
