/*
 * Wraps a list of PhaseResult records as a JCE struct under tag 0. The list is optional on the
 * wire, and writeTo sends nothing for a null list.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSReportPushResult extends JceStruct {
    /**
     * This shared prototype list holds one PhaseResult. readFrom hands it to the stream so the
     * stream knows the element type, so it must keep at least one element.
     */
    public static ArrayList<PhaseResult> cache_resultList = new ArrayList<>();
    public ArrayList<PhaseResult> resultList = null;

    static {
        PhaseResult result = new PhaseResult();
        cache_resultList.add(result);
    }

    @Override
    public JceStruct newInit() {
        return new CSReportPushResult();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.resultList = (ArrayList) jceInputStream.read(cache_resultList, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // A null list is skipped, so tag 0 is simply absent from the output.
        if (this.resultList != null) {
            jceOutputStream.write(this.resultList, 0);
        }
    }
}
