/*
 * Reply struct holding an int result under required tag 0 and an optional list of BusiData under
 * tag 1.
 */
package Protocol.MManuNotice;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCManuNoticePull extends JceStruct {
	public static ArrayList<BusiData> cache_dataList;
	static {
		cache_dataList = new ArrayList<BusiData>();
		cache_dataList.add(new BusiData());
	}
	
	public int result = 0;
	
	public ArrayList<BusiData> dataList = null;
	
	public JceStruct newInit() {
		return new SCManuNoticePull ();
	}
	
	public void readFrom(JceInputStream _is) {
		// Tag 0 is required on read and always written, so a stream lacking it cannot be decoded
		// into this struct.
		this.result = _is.read(this.result, 0, true);
		this.dataList = (ArrayList<BusiData>) _is.read(cache_dataList, 1, false);
	}
	
	public void writeTo(JceOutputStream _os) {
		_os.write(this.result, 0);
		if (this.dataList != null) {
			_os.write(this.dataList, 1);
		}
	}
}
