/*
 * Encodes one int, cmdId, at tag 0. It is always written, so a value of 0 is sent explicitly
 * rather than omitted.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Pull request (cmd 11); cmdId 0 pulls every command.
 */
public final class CSPullConchs extends JceStruct {
    public int cmdId = 0;

    public JceStruct newInit() {
        return new CSPullConchs();
    }

    public void readFrom(JceInputStream _is) {
        this.cmdId = _is.read(this.cmdId, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.cmdId, 0);
    }
}
