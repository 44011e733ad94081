/*
 * An empty message: neither readFrom nor writeTo touches the stream, so the encoded body has no
 * fields.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply to cmd 21; it carries no fields.
 */
public final class SCConchResults extends JceStruct {
    public JceStruct newInit() {
        return new SCConchResults();
    }

    public void readFrom(JceInputStream _is) {
    }

    public void writeTo(JceOutputStream _os) {
    }
}
