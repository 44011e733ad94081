/*
 * Interface whose only member is the string constant value.
 */
package Protocol.MMGR.Cnst;

public interface Key_PushId {
	String value = "t_pushid";
}
