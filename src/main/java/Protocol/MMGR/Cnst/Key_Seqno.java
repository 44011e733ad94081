/*
 * Provides one compile-time string constant, value, and declares no methods.
 */
package Protocol.MMGR.Cnst;

public interface Key_Seqno {
	String value = "t_sno";
}
