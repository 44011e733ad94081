/*
 * Holds a list of int ids and serializes it as optional JCE tag 0; a null list writes nothing.
 */
package Protocol.MManuNotice;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSManuNoticePull extends JceStruct {
	public static ArrayList<Integer> cache_reqCmdIdList;
	static {
		cache_reqCmdIdList = new ArrayList<Integer>();
		cache_reqCmdIdList.add(0);
	}
	
	public ArrayList<Integer> reqCmdIdList = null;
	
	public JceStruct newInit() {
		return new CSManuNoticePull ();
	}
	
	public void readFrom(JceInputStream _is) {
		// The one-element static list tells the stream that the tag holds a list of Integer, and
		// every instance shares it.
		this.reqCmdIdList = (ArrayList<Integer>) _is.read(cache_reqCmdIdList, 0, false);
	}
	
	public void writeTo(JceOutputStream _os) {
		if (this.reqCmdIdList != null) {
			_os.write(this.reqCmdIdList, 0);
		}
	}
}
