/*
 * Describes one command: ids at tags 0 and 1, an opaque byte array at tag 2, and optional time and
 * tips structs at tags 3 and 4. The static caches are type templates for decoding those last three
 * fields, and writeTo drops any of them that is null.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One cloud command; params holds the JCE bytes of its arguments.
 */
public final class Conch extends JceStruct {
    /**
     * This one-byte array marks tag 2 as a byte array for decoding; only its type matters to the
     * stream.
     */
    public static byte[] cache_params = new byte[]{0};
    public static ConchTime cache_time = new ConchTime();
    public static ConchTips cache_tips = new ConchTips();

    public int cmdId = 0;
    public int conchSeqno = 0;
    public byte[] params = null;
    public ConchTime time = null;
    public ConchTips tips = null;

    public JceStruct newInit() {
        return new Conch();
    }

    public void readFrom(JceInputStream _is) {
        this.cmdId = _is.read(this.cmdId, 0, false);
        this.conchSeqno = _is.read(this.conchSeqno, 1, false);
        this.params = _is.read(cache_params, 2, false);
        this.time = (ConchTime) _is.read(cache_time, 3, false);
        this.tips = (ConchTips) _is.read(cache_tips, 4, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.cmdId, 0);
        _os.write(this.conchSeqno, 1);
        if (this.params != null) {
            _os.write(this.params, 2);
        }
        if (this.time != null) {
            _os.write(this.time, 3);
        }
        if (this.tips != null) {
            _os.write(this.tips, 4);
        }
    }
}
