/*
 * JCE struct with a single optional long timestamp at tag 0. A timestamp of 0 is not written, and
 * reading a stream without tag 0 keeps the field at 0.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TimestampStruct extends JceStruct {
    public long timestamp = 0;

    @Override
    public JceStruct newInit() {
        return new TimestampStruct();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.timestamp = _is.read(this.timestamp, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.timestamp != 0) {
            _os.write(this.timestamp, 0);
        }
    }
}
