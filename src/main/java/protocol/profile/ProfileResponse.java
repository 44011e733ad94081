/*
 * JCE struct holding one return code at tag 0; readFrom and writeTo use the same tag, so the value
 * round-trips through the stream.
 */
package protocol.profile;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply to the profile upload.
 */
public final class ProfileResponse extends JceStruct {
    public int retCode = 0;

    public JceStruct newInit() {
        return new ProfileResponse();
    }

    public void readFrom(JceInputStream _is) {
        // The current value, 0 by default, is passed as the fallback used when tag 0 is absent.
        this.retCode = _is.read(this.retCode, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
    }
}
