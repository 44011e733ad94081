/*
 * Defines a lone string constant, value; implementing it adds nothing else.
 */
package Protocol.MMGR.Cnst;

public interface Key_TaskId {
	String value = "t_tid";
}
