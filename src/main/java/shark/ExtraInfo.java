package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Extra info of a ReportRequest; it carries no fields.
 */
public final class ExtraInfo extends JceStruct {
    /**
     * This is a fresh instance for the JCE reader. With no fields, reading and writing take no
     * bytes.
     */
    public JceStruct newInit() {
        return new ExtraInfo();
    }

    public void readFrom(JceInputStream _is) {
    }

    public void writeTo(JceOutputStream _os) {
    }
}
