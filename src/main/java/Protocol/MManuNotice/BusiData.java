/*
 * Pairs an int with an optional byte payload and moves both through JCE tags 0 and 1, leaving each
 * out on write when it is zero or null.
 */
package Protocol.MManuNotice;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BusiData extends JceStruct {
	public static byte[] cache_data;
	static {
		cache_data = new byte[1];
		cache_data [0] = (byte) 0;
	}
	
	public int respCmdId = 0;
	
	public byte[] data = null;
	
	public JceStruct newInit() {
		return new BusiData ();
	}
	
	public void readFrom(JceInputStream _is) {
		this.respCmdId = _is.read(this.respCmdId, 0, false);
		// cache_data serves only to select byte-array decoding for tag 1.
		this.data = _is.read(cache_data, 1, false);
	}
	
	public void writeTo(JceOutputStream _os) {
		if (this.respCmdId != 0) {
			_os.write(this.respCmdId, 0);
		}
		if (this.data != null) {
			_os.write(this.data, 1);
		}
	}
}
