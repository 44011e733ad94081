/*
 * Carries a single task number as a JCE struct. Both reading and writing use tag 0, and a reader
 * requires that tag to be present.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSDCheckData extends JceStruct {
    public long taskNo = 0;

    @Override
    public JceStruct newInit() {
        return new CSDCheckData();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The tag is marked required, so reading fails when tag 0 is absent instead of keeping the
        // default 0.
        this.taskNo = jceInputStream.read(this.taskNo, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.taskNo, 0);
    }
}
