/*
 * Encodes a version int at tag 0 and a ticket string at tag 1, and skips the string when it is
 * null. readFrom restores both fields from the same tags.
 */
package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Ticket sent with the VID requests.
 */
public final class TicketRequest extends JceStruct {
    public int version = 0;
    public String ticket = "";

    public JceStruct newInit() {
        return new TicketRequest();
    }

    public void readFrom(JceInputStream _is) {
        this.version = _is.read(this.version, 0, false);
        this.ticket = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.version, 0);
        if (this.ticket != null) {
            _os.write(this.ticket, 1);
        }
    }
}
