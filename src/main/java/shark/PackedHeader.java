/*
 * Serializes and parses a header record in the JCE tagged format, with eight fields on tags 0 to
 * 7. writeTo omits fields that still hold their default or are null. readFrom reads every tag as
 * optional.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PackedHeader extends JceStruct {
    public PackedHeader() {
    }

    public int version = 20;
    public String serverName = "";
    public int flags = 0;
    public String token = "";
    public int timeout = 0;
    public int retryCount = 0;
    public int extraFlags = 0;
    public String message = "";

    @Override
    public JceStruct newInit() {
        return new PackedHeader();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Version is written only when it differs from its initial value of 20. A reader that
        // keeps 20 for an absent tag 0 therefore gets the same value back.
        if (20 != this.version) {
            _os.write(this.version, 0);
        }

        if (null != this.serverName) {
            _os.write(this.serverName, 1);
        }

        if (0 != this.flags) {
            _os.write(this.flags, 2);
        }


        if (null != this.token) {
            _os.write(this.token, 3);
        }

        // Unlike the other int fields, timeout is written even when it is 0.
        _os.write(this.timeout, 4);


        if (0 != this.retryCount) {
            _os.write(this.retryCount, 5);
        }

        if (0 != this.extraFlags) {
            _os.write(this.extraFlags, 6);
        }

        if (null != this.message) {
            _os.write(this.message, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {


        // Each int read passes the field's current value along with the tag, and marks the tag as
        // not required (false).
        this.version = _is.read(this.version, 0, false);

        this.serverName = _is.readString(1, false);

        this.flags = _is.read(this.flags, 2, false);

        this.token = _is.readString(3, false);

        this.timeout = _is.read(this.timeout, 4, false);

        this.retryCount = _is.read(this.retryCount, 5, false);

        this.extraFlags = _is.read(this.extraFlags, 6, false);

        this.message = _is.readString(7, false);
    }


}
