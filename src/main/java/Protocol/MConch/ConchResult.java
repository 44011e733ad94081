/*
 * Reports one phase of a command: the task and command identifiers at tags 0 to 3, the phase at 4,
 * then action, confirmType and result at 5 to 7. Every field is primitive and written
 * unconditionally, so fields unused in a given phase still go out as 0. readFrom and writeTo must
 * keep their tags in step, because renumbering either side breaks decoding of existing messages.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Result of one conch phase; phase 1 fills action, 2 confirmType, others result.
 */
public final class ConchResult extends JceStruct {
    public long taskId = 0L;
    public long taskSeqno = 0L;
    public int cmdId = 0;
    public int conchSeqno = 0;
    public int phase = 0;
    public int action = 0;
    public int confirmType = 0;
    public int result = 0;

    public JceStruct newInit() {
        return new ConchResult();
    }

    public void readFrom(JceInputStream _is) {
        this.taskId = _is.read(this.taskId, 0, false);
        this.taskSeqno = _is.read(this.taskSeqno, 1, false);
        this.cmdId = _is.read(this.cmdId, 2, false);
        this.conchSeqno = _is.read(this.conchSeqno, 3, false);
        this.phase = _is.read(this.phase, 4, false);
        this.action = _is.read(this.action, 5, false);
        this.confirmType = _is.read(this.confirmType, 6, false);
        this.result = _is.read(this.result, 7, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.taskId, 0);
        _os.write(this.taskSeqno, 1);
        _os.write(this.cmdId, 2);
        _os.write(this.conchSeqno, 3);
        _os.write(this.phase, 4);
        _os.write(this.action, 5);
        _os.write(this.confirmType, 6);
        _os.write(this.result, 7);
    }
}
