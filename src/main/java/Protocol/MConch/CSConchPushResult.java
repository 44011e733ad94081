/*
 * Wraps a list of ConchPushResult entries under tag 0. The one-element static cache list lets the
 * stream decode each entry as a ConchPushResult, and a null list is not written.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Push results (cmd 13).
 */
public final class CSConchPushResult extends JceStruct {
    public static ArrayList<ConchPushResult> cache_conchResultList = new ArrayList<ConchPushResult>();

    static {
        cache_conchResultList.add(new ConchPushResult());
    }

    public ArrayList<ConchPushResult> conchResultList = null;

    public JceStruct newInit() {
        return new CSConchPushResult();
    }

    public void readFrom(JceInputStream _is) {
        // The cast is unchecked; the stream builds the list from the element type of the
        // template's single entry.
        this.conchResultList = (ArrayList<ConchPushResult>) _is.read(cache_conchResultList, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.conchResultList != null) {
            _os.write(this.conchResultList, 0);
        }
    }
}
