/*
 * JCE struct with a connection rule int at tag 0 and an extra string at tag 1.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * IPv4 report (cmd 993).
 */
public final class IPv4ReportReq extends JceStruct {
    public int connRule = 0;
    public String ext = "";

    public JceStruct newInit() {
        return new IPv4ReportReq();
    }

    public void readFrom(JceInputStream _is) {
        this.connRule = _is.read(this.connRule, 0, false);
        this.ext = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.connRule, 0);
        // A null ext is left out, so tag 1 is absent on the wire; connRule is always written.
        if (this.ext != null) {
            _os.write(this.ext, 1);
        }
    }
}
