/*
 * Holds a single public string constant named value, nothing else.
 */
package Protocol.MMGR.Cnst;

public interface Key_PushCmd {
	String value = "t_cmd";
}
