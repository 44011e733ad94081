/*
 * Wraps a list of TipsMsg entries as a JCE struct under tag 0. The list is optional, and nothing
 * is written when it is null.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCTipsMsg extends JceStruct {
    /**
     * This shared prototype list holds one TipsMsg. readFrom gives it to the stream as the element
     * type, so it must stay non-empty.
     */
    public static ArrayList<TipsMsg> cache_msgList = new ArrayList<>();
    public ArrayList<TipsMsg> msgList = null;

    static {
        TipsMsg msg = new TipsMsg();
        cache_msgList.add(msg);
    }

    @Override
    public JceStruct newInit() {
        return new SCTipsMsg();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.msgList = (ArrayList) jceInputStream.read(cache_msgList, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.msgList != null) {
            jceOutputStream.write(this.msgList, 0);
        }
    }
}
