/*
 * JCE struct holding a result code at tag 0 and the client's IPv4 address string at tag 1, read
 * and written in the same tag order.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply to the IPv4 report.
 */
public final class IPv4ReportRsp extends JceStruct {
    public int code = 0;
    public String clientIpv4 = "";

    public JceStruct newInit() {
        return new IPv4ReportRsp();
    }

    public void readFrom(JceInputStream _is) {
        this.code = _is.read(this.code, 0, false);
        this.clientIpv4 = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.code, 0);
        // A null address is left out rather than written.
        if (this.clientIpv4 != null) {
            _os.write(this.clientIpv4, 1);
        }
    }
}
