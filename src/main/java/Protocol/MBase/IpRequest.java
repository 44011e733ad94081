/*
 * Wraps a single string, ip, under tag 0. A null ip is skipped on write, so the encoded message is
 * then empty.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * IP list pull request.
 */
public final class IpRequest extends JceStruct {
    public String ip = "";

    public JceStruct newInit() {
        return new IpRequest();
    }

    public void readFrom(JceInputStream _is) {
        this.ip = _is.readString(0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.ip != null) {
            _os.write(this.ip, 0);
        }
    }
}
