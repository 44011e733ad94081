/*
 * Reports the outcome of one tips message as a JCE struct with optional tags 0 to 9: id, seqno,
 * bid, phase, time, result, source, a byte payload, pushId and cmd. readFrom reads the tags in
 * ascending order, and numeric fields keep their current values when a tag is absent. writeTo
 * sends the same tags in the same order but omits fields at their defaults, except phase.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsResult extends JceStruct {
    /**
     * This one-byte static prototype is set in the static block and only tells the stream that tag
     * 7 is a byte array.
     */
    public static byte[] cache_data;
    public long seqno = 0;
    public int bid = 0;
    public String id = "";
    public long time = 0;
    public int phase = 0;
    public int result = 0;
    public int source = 0;
    public byte[] data = null;
    public int cmd = 0;
    public long pushId = 0;

    @Override
    public JceStruct newInit() {
        return new TipsResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.id = jceInputStream.readString(0, false);
        this.seqno = jceInputStream.read(this.seqno, 1, false);
        this.bid = jceInputStream.read(this.bid, 2, false);
        this.phase = jceInputStream.read(this.phase, 3, false);
        this.time = jceInputStream.read(this.time, 4, false);
        this.result = jceInputStream.read(this.result, 5, false);
        this.source = jceInputStream.read(this.source, 6, false);
        // The tag order differs from the declaration order. Tag 8 is pushId and tag 9 is cmd, so a
        // reordering here would break compatibility with existing peers.
        this.data = jceInputStream.read(cache_data, 7, false);
        this.pushId = jceInputStream.read(this.pushId, 8, false);
        this.cmd = jceInputStream.read(this.cmd, 9, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.id != null) {
            jceOutputStream.write(this.id, 0);
        }
        if (this.seqno != 0) {
            jceOutputStream.write(this.seqno, 1);
        }
        if (this.bid != 0) {
            jceOutputStream.write(this.bid, 2);
        }
        // Phase is always written, even at 0, matching PhaseResult's handling of its phase field.
        jceOutputStream.write(this.phase, 3);
        if (this.time != 0) {
            jceOutputStream.write(this.time, 4);
        }
        // The result is sent only when it is non-zero, so a zero result arrives as an absent tag
        // 5.
        if (this.result != 0) {
            jceOutputStream.write(this.result, 5);
        }
        if (this.source != 0) {
            jceOutputStream.write(this.source, 6);
        }
        // A null payload is skipped, while a non-null array is written as it is.
        if (this.data != null) {
            jceOutputStream.write(this.data, 7);
        }
        if (this.pushId != 0) {
            jceOutputStream.write(this.pushId, 8);
        }
        if (this.cmd != 0) {
            jceOutputStream.write(this.cmd, 9);
        }
    }

    static {
        // This runs at class load, before any readFrom can use cache_data.
        cache_data = new byte[1];
        cache_data[0] = (byte) 0;
    }
}
