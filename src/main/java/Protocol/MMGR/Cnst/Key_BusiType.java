/*
 * Exposes one shared string constant through the interface field value.
 */
package Protocol.MMGR.Cnst;

public interface Key_BusiType {
	String value = "t_biz";
}
