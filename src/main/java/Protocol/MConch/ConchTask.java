/*
 * Groups commands under a task: a task id and sequence number at tags 0 and 1, and the list of
 * Conch entries at tag 2. The single Conch in cache_conchList tells the stream how to decode the
 * list entries, and a null conchList is omitted on write.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The conchs of one task.
 */
public final class ConchTask extends JceStruct {
    public static ArrayList<Conch> cache_conchList = new ArrayList<Conch>();

    static {
        cache_conchList.add(new Conch());
    }

    public long taskId = 0L;
    public long taskSeqno = 0L;
    public ArrayList<Conch> conchList = null;

    public JceStruct newInit() {
        return new ConchTask();
    }

    public void readFrom(JceInputStream _is) {
        this.taskId = _is.read(this.taskId, 0, false);
        this.taskSeqno = _is.read(this.taskSeqno, 1, false);
        this.conchList = (ArrayList<Conch>) _is.read(cache_conchList, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.taskId, 0);
        _os.write(this.taskSeqno, 1);
        if (this.conchList != null) {
            _os.write(this.conchList, 2);
        }
    }
}
