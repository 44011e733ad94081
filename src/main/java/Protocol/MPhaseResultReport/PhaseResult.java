/*
 * One report entry with six optional JCE tags, 0 to 5: two longs, three ints and a byte array.
 */
package Protocol.MPhaseResultReport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhaseResult extends JceStruct {
	public static byte[] cache_extraData;
	static {
		cache_extraData = new byte[1];
		cache_extraData [0] = (byte) 0;
	}
	
	public long taskId = 0L;
	
	public int cmd = 0;
	
	public int phase = 0;
	
	public int result = 0;
	
	public byte[] extraData = null;
	
	public long pushId = 0L;
	
	public JceStruct newInit() {
		return new PhaseResult ();
	}
	
	/**
	 * Each primitive read passes the field's current value as the fallback, so an absent tag
	 * leaves that field untouched; call this on a fresh instance to get zero defaults.
	 */
	public void readFrom(JceInputStream _is) {
		this.taskId = _is.read(this.taskId, 0, false);
		this.cmd = _is.read(this.cmd, 1, false);
		this.phase = _is.read(this.phase, 2, false);
		this.result = _is.read(this.result, 3, false);
		this.extraData = _is.read(cache_extraData, 4, false);
		this.pushId = _is.read(this.pushId, 5, false);
	}
	
	/**
	 * Zero and null fields are skipped, so an all-default entry encodes no bytes for its members.
	 */
	public void writeTo(JceOutputStream _os) {
		if (this.taskId != 0L) {
			_os.write(this.taskId, 0);
		}
		if (this.cmd != 0) {
			_os.write(this.cmd, 1);
		}
		if (this.phase != 0) {
			_os.write(this.phase, 2);
		}
		if (this.result != 0) {
			_os.write(this.result, 3);
		}
		if (this.extraData != null) {
			_os.write(this.extraData, 4);
		}
		if (this.pushId != 0L) {
			_os.write(this.pushId, 5);
		}
	}
}
