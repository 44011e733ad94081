/*
 * Int result codes: 0 for success, and distinct values -1 to -4 for each failure kind.
 */
package Protocol.MProfileServer;

public interface EResultCode {
	public final static int ERID_Success = 0;
	public final static int ERID_ServerError = -1;
	public final static int ERID_DataVerifyFail = -2;
	public final static int ERID_DataNoFound = -3;
	public final static int ERID_ReportDataError = -4;
	
}
