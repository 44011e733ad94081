/*
 * Wraps a list of PhaseResult entries as optional JCE tag 0, written only when the list is
 * non-null.
 */
package Protocol.MPhaseResultReport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSReportPhaseResult extends JceStruct {
	public static ArrayList<PhaseResult> cache_resultList;
	static {
		cache_resultList = new ArrayList<PhaseResult>();
		cache_resultList.add(new PhaseResult());
	}
	
	public ArrayList<PhaseResult> resultList = null;
	
	public JceStruct newInit() {
		return new CSReportPhaseResult ();
	}
	
	public void readFrom(JceInputStream _is) {
		// The static one-element list gives the decoder the element type PhaseResult, and all
		// instances share it.
		this.resultList = (ArrayList<PhaseResult>) _is.read(cache_resultList, 0, false);
	}
	
	public void writeTo(JceOutputStream _os) {
		if (this.resultList != null) {
			_os.write(this.resultList, 0);
		}
	}
}
