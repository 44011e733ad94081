/*
 * Holds a session id string at tag 0 and a long expireTime at tag 1. The string is omitted when
 * null, while expireTime is always written.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Session granted by the server for a CsSecret; expireTime is only logged.
 */
public final class SCSecret extends JceStruct {
    public String sessionId = "";
    public long expireTime = 0L;

    public JceStruct newInit() {
        return new SCSecret();
    }

    public void readFrom(JceInputStream _is) {
        this.sessionId = _is.readString(0, false);
        this.expireTime = _is.read(this.expireTime, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.sessionId != null) {
            _os.write(this.sessionId, 0);
        }
        _os.write(this.expireTime, 1);
    }
}
