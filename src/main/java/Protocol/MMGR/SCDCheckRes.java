/*
 * Holds a check reply as a JCE struct: a return code, the task number and a result. All three tags
 * are always written, and all three are required on read.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCDCheckRes extends JceStruct {
    public int retCode = 0;
    public long taskNo = 0;
    public int res = 0;

    @Override
    public JceStruct newInit() {
        return new SCDCheckRes();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Each read is marked required, so a message missing tag 0, 1 or 2 fails to decode rather
        // than falling back to 0.
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        this.taskNo = jceInputStream.read(this.taskNo, 1, true);
        this.res = jceInputStream.read(this.res, 2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.taskNo, 1);
        jceOutputStream.write(this.res, 2);
    }
}
