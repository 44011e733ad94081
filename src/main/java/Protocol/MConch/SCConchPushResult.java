/*
 * An empty message: readFrom consumes nothing and writeTo writes nothing, so the encoded body has
 * no fields.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply to cmd 13; it carries no fields.
 */
public final class SCConchPushResult extends JceStruct {
    public JceStruct newInit() {
        return new SCConchPushResult();
    }

    public void readFrom(JceInputStream _is) {
    }

    public void writeTo(JceOutputStream _os) {
    }
}
