/*
 * Records one phase outcome, keyed by id and seqno, as a JCE struct with tags 0 to 5. Every tag is
 * optional on read, and numeric fields keep their current value when their tag is absent. writeTo
 * leaves out most fields while they still hold their defaults, so a reader's defaults fill them
 * back in. The tag numbers, not the declaration order, fix the wire layout.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhaseResult extends JceStruct {
    public int busiType = 0;
    public String id = "";
    public int phase = 0;
    public long time = 0;
    public long seqno = 0;
    public int source = 0;

    @Override
    public JceStruct newInit() {
        return new PhaseResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tags are read in ascending order, 0 through 5, matching the order writeTo uses.
        this.id = jceInputStream.readString(0, false);
        this.seqno = jceInputStream.read(this.seqno, 1, false);
        this.busiType = jceInputStream.read(this.busiType, 2, false);
        this.phase = jceInputStream.read(this.phase, 3, false);
        this.time = jceInputStream.read(this.time, 4, false);
        this.source = jceInputStream.read(this.source, 5, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Only a null id is left out; any non-null id is written.
        if (this.id != null) {
            jceOutputStream.write(this.id, 0);
        }
        if (this.seqno != 0) {
            jceOutputStream.write(this.seqno, 1);
        }
        if (this.busiType != 0) {
            jceOutputStream.write(this.busiType, 2);
        }
        // Phase is always written, even at 0, unlike the other numeric fields.
        jceOutputStream.write(this.phase, 3);
        if (this.time != 0) {
            jceOutputStream.write(this.time, 4);
        }
        if (this.source != 0) {
            jceOutputStream.write(this.source, 5);
        }
    }
}
