/*
 * Carries an integer code at tag 0 and a message string at tag 1; readFrom requires both tags and
 * writeTo always writes both.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorMessage extends JceStruct {

    public int code = 0;
    public String message = "";

    public JceStruct newInit() {
        return new VendorMessage();
    }

    public void readFrom(JceInputStream _is) {
        this.code = _is.read(this.code, 0, true);
        this.message = _is.readString(1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.code, 0);
        _os.write(this.message, 1);
    }
}
