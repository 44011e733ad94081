/*
 * JCE struct pairing a tag key at tag 0 with its error code at tag 1, read and written in the same
 * tag order.
 */
package protocol.tag;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A tag the server rejected.
 */
public final class TagError extends JceStruct {
    public String tagKey = "";
    public int errCode = 0;

    public JceStruct newInit() {
        return new TagError();
    }

    public void readFrom(JceInputStream _is) {
        this.tagKey = _is.readString(0, false);
        this.errCode = _is.read(this.errCode, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        // A null key is left out rather than written, so tag 0 is simply absent on the wire.
        if (this.tagKey != null) {
            _os.write(this.tagKey, 0);
        }
        _os.write(this.errCode, 1);
    }
}
