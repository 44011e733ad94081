package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Validity window of a conch; validEndTime is in seconds, 0 when unset.
 */
public final class ConchTime extends JceStruct {
    /**
     * Since 0 means unset, a sent 0 and a missing tag read the same on a new instance.
     */
    public int validEndTime = 0;

    public JceStruct newInit() {
        return new ConchTime();
    }

    public void readFrom(JceInputStream _is) {
        this.validEndTime = _is.read(this.validEndTime, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.validEndTime, 0);
    }
}
