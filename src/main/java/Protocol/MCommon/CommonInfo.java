package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Common info of the client envelope; it carries no fields.
 */
public final class CommonInfo extends JceStruct {
    public JceStruct newInit() {
        return new CommonInfo();
    }

    /**
     * Nothing is read or written, so it serializes as an empty struct.
     */
    public void readFrom(JceInputStream _is) {
    }

    public void writeTo(JceOutputStream _os) {
    }
}
