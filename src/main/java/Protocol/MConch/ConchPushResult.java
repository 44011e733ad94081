/*
 * Reports the outcome of one command: two long task ids, the command id and its sequence number,
 * and an int result, at tags 0 to 4. All five fields are primitives, so writeTo writes every tag,
 * and readFrom keeps a field's current value when its tag is absent.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to one pushed or pulled conch.
 */
public final class ConchPushResult extends JceStruct {
    public long taskId = 0L;
    public long taskSeqno = 0L;
    public int cmdId = 0;
    public int conchSeqno = 0;
    public int result = 0;

    public JceStruct newInit() {
        return new ConchPushResult();
    }

    public void readFrom(JceInputStream _is) {
        this.taskId = _is.read(this.taskId, 0, false);
        this.taskSeqno = _is.read(this.taskSeqno, 1, false);
        this.cmdId = _is.read(this.cmdId, 2, false);
        this.conchSeqno = _is.read(this.conchSeqno, 3, false);
        this.result = _is.read(this.result, 4, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.taskId, 0);
        _os.write(this.taskSeqno, 1);
        _os.write(this.cmdId, 2);
        _os.write(this.conchSeqno, 3);
        _os.write(this.result, 4);
    }
}
