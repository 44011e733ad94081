/*
 * Carries one integer code through JCE serialization: writeTo always puts it at tag 0, readFrom
 * treats tag 0 as required, and newInit returns a fresh empty instance.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkCode extends JceStruct {

    public int code = 0;

    public JceStruct newInit() {
        return new SharkCode();
    }

    public void readFrom(JceInputStream _is) {
        this.code = _is.read(this.code, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.code, 0);
    }
}
