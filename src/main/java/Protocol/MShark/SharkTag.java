/*
 * Carries one string through JCE serialization at tag 0: writeTo always emits it, readFrom marks
 * the tag required, and newInit gives a blank instance.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkTag extends JceStruct {

    public String text = "";

    public JceStruct newInit() {
        return new SharkTag();
    }

    public void readFrom(JceInputStream _is) {
        this.text = _is.readString(0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.text, 0);
    }
}
