/*
 * Three ints, pversion, cversion and hotfix, at tags 0 to 2. All three are written every time, so
 * version 1.0.0 is encoded as 1, 0 and 0 under separate tags.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Dotted version pversion.cversion.hotfix.
 */
public final class SoftVersion extends JceStruct {
    public int pversion = 0;
    public int cversion = 0;
    public int hotfix = 0;

    public JceStruct newInit() {
        return new SoftVersion();
    }

    public void readFrom(JceInputStream _is) {
        this.pversion = _is.read(this.pversion, 0, false);
        this.cversion = _is.read(this.cversion, 1, false);
        this.hotfix = _is.read(this.hotfix, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.pversion, 0);
        _os.write(this.cversion, 1);
        _os.write(this.hotfix, 2);
    }
}
