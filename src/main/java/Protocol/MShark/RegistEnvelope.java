/*
 * Wraps a CSRegist with three strings under JCE tags 0 to 3; the record and cookie, tags 0 and 1,
 * are required and always written.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RegistEnvelope extends JceStruct {
	public static CSRegist defaultRegist;
	static {
		defaultRegist = new CSRegist();
	}
	
	public CSRegist regist = null;
	
	public String cookie = "";
	
	public String extraInfo = "";
	
	public String signature = "";
	
	public JceStruct newInit() {
		return new RegistEnvelope ();
	}
	
	public void readFrom(JceInputStream _is) {
		// defaultRegist only gives the decoder the nested struct type; the decoded value is cast
		// back from JceStruct to CSRegist.
		this.regist = (CSRegist) _is.read(defaultRegist, 0, true);
		this.cookie = _is.readString(1, true);
		this.extraInfo = _is.readString(2, false);
		this.signature = _is.readString(3, false);
	}
	
	public void writeTo(JceOutputStream _os) {
		_os.write(this.regist, 0);
		_os.write(this.cookie, 1);
		if (this.extraInfo != null) {
			_os.write(this.extraInfo, 2);
		}
		if (this.signature != null) {
			_os.write(this.signature, 3);
		}
	}
}
