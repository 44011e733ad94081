/*
 * Reply carrying one int result at optional tag 0, defaulting to -1.
 */
package Protocol.MPhaseResultReport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCReportPhaseResult extends JceStruct {
	
	public int result = -1;
	
	public JceStruct newInit() {
		return new SCReportPhaseResult ();
	}
	
	public void readFrom(JceInputStream _is) {
		this.result = _is.read(this.result, 0, false);
	}
	
	public void writeTo(JceOutputStream _os) {
		// -1 is skipped on write; reading back an empty struct restores -1.
		if (this.result != -1) {
			_os.write(this.result, 0);
		}
	}
}
