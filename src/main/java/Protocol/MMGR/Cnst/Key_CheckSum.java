/*
 * Declares one string constant, value, readable without any implementing class.
 */
package Protocol.MMGR.Cnst;

public interface Key_CheckSum {
	String value = "t_check";
}
