/*
 * Carries one int, hash, under tag 0. readFrom keeps the current value when the tag is missing, so
 * a fresh instance reads as 0.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Ack of an IP list push.
 */
public final class PushAck extends JceStruct {
    public int hash = 0;

    public JceStruct newInit() {
        return new PushAck();
    }

    public void readFrom(JceInputStream _is) {
        this.hash = _is.read(this.hash, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.hash, 0);
    }
}
