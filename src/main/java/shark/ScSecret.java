/*
 * Serializes a task number at tag 0 and a sequence number at tag 1 with Jce; both are read as
 * optional fields, and writeTo skips a null taskNo or a zero seqNo.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ScSecret extends JceStruct {

	public String taskNo = "";

	public int seqNo = 0;

	public ScSecret() {
	}

	@Override
	public JceStruct newInit() {
		return new ScSecret();
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.taskNo = _is.readString(0, false);
		this.seqNo = _is.read(this.seqNo, 1, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		if (null != this.taskNo) {
			_os.write(this.taskNo, 0);
		}
		if (0 != this.seqNo) {
			_os.write(this.seqNo, 1);
		}
	}
}
