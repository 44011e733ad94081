/*
 * JCE struct holding four int status fields under tags 0 to 3, all optional when read.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StatusInfo extends JceStruct {
    public int code = 0;
    public int status = 0;
    public int mode = 0;
    public int level = 0;

    @Override
    public JceStruct newInit() {
        return new StatusInfo();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.code = _is.read(this.code, 0, false);
        this.status = _is.read(this.status, 1, false);
        this.mode = _is.read(this.mode, 2, false);
        this.level = _is.read(this.level, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.code != 0) {
            _os.write(this.code, 0);
        }
        // status has no zero check, so tag 1 is always written. The other three fields are left
        // out when they are 0, and a reader missing them keeps 0.
        _os.write(this.status, 1);
        if (this.mode != 0) {
            _os.write(this.mode, 2);
        }
        if (this.level != 0) {
            _os.write(this.level, 3);
        }
    }
}
