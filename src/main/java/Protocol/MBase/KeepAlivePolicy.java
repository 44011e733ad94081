package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * From start (seconds of the day): keep the connection keep seconds, then close it close seconds.
 */
public final class KeepAlivePolicy extends JceStruct {
    /**
     * Tags 0 to 2. An absent tag on read keeps the current value, which is 0 for a new instance.
     */
    public int start = 0;
    public int keep = 0;
    public int close = 0;

    public JceStruct newInit() {
        return new KeepAlivePolicy();
    }

    public void readFrom(JceInputStream _is) {
        this.start = _is.read(this.start, 0, false);
        this.keep = _is.read(this.keep, 1, false);
        this.close = _is.read(this.close, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.start, 0);
        _os.write(this.keep, 1);
        _os.write(this.close, 2);
    }
}
