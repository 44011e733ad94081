/*
 * Three int return codes: zero for success, negatives for failures.
 */
package Protocol.MManuNotice;

public interface EManuNoticePullRetCode {
	public final static int EMNPRC_FAILED = -2;
	public final static int EMNPRC_SERVER_ERROR = -1;
	
	public final static int EMNPRC_SUCC = 0;
}
