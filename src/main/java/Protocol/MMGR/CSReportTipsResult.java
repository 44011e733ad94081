/*
 * Wraps a list of TipsResult records as a JCE struct under tag 0. The list is optional on the
 * wire, and writeTo sends nothing for a null list.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSReportTipsResult extends JceStruct {
    /**
     * This shared prototype list holds one TipsResult. readFrom passes it to the stream to give
     * the element type, so it must keep at least one element.
     */
    public static ArrayList<TipsResult> cache_tipsResultList = new ArrayList<>();
    public ArrayList<TipsResult> tipsResultList = null;

    static {
        TipsResult result = new TipsResult();
        cache_tipsResultList.add(result);
    }

    @Override
    public JceStruct newInit() {
        return new CSReportTipsResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.tipsResultList = (ArrayList) jceInputStream.read(cache_tipsResultList, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // A null list is skipped, so tag 0 is simply absent from the output.
        if (this.tipsResultList != null) {
            jceOutputStream.write(this.tipsResultList, 0);
        }
    }
}
