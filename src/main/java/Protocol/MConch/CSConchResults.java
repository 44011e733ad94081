/*
 * Wraps a list of ConchResult entries under tag 0. The single ConchResult in the static cache list
 * tells the stream how to decode each element, and writeTo leaves out a null list.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Phase results (cmd 21).
 */
public final class CSConchResults extends JceStruct {
    public static ArrayList<ConchResult> cache_conchResultList = new ArrayList<ConchResult>();

    static {
        cache_conchResultList.add(new ConchResult());
    }

    public ArrayList<ConchResult> conchResultList = null;

    public JceStruct newInit() {
        return new CSConchResults();
    }

    public void readFrom(JceInputStream _is) {
        this.conchResultList = (ArrayList<ConchResult>) _is.read(cache_conchResultList, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.conchResultList != null) {
            _os.write(this.conchResultList, 0);
        }
    }
}
