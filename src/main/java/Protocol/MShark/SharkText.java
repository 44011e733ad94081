/*
 * Holds one string at JCE tag 0, which readFrom requires and writeTo always emits; newInit
 * supplies a new empty instance for the stream.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkText extends JceStruct {

    public String text = "";

    public JceStruct newInit() {
        return new SharkText();
    }

    public void readFrom(JceInputStream _is) {
        this.text = _is.readString(0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.text, 0);
    }
}
