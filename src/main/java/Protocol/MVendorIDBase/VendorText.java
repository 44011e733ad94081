/*
 * Wraps a single string at JCE tag 0: readFrom requires the tag, writeTo always writes it, and
 * newInit returns a blank copy.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorText extends JceStruct {

    public String text = "";

    public JceStruct newInit() {
        return new VendorText();
    }

    public void readFrom(JceInputStream _is) {
        this.text = _is.readString(0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.text, 0);
    }
}
