/*
 * Int constants numbered 0 through 15 without gaps, then jumping to 21 and 22, with 0 named
 * EP_None. Nothing in the interface validates or lists them, so a new code must avoid reusing any
 * existing number.
 */
package Protocol.MPhaseResultReport;

public interface EPhase {
	public final static int EP_None = 0;
	public final static int EP_Sent = 1;
	public final static int EP_Recv = 2;
	public final static int EP_Show = 3;
	public final static int EP_Confirm = 4;
	public final static int EP_Execute = 5;
	public final static int EP_Click = 6;
	public final static int EP_Download = 7;
	public final static int EP_Show_Install = 8;
	public final static int EP_Confirm_Install = 9;
	public final static int EP_Install = 10;
	public final static int EPP_Clear = 11;
	public final static int EPP_Cancel = 12;
	public final static int EPP_Server_Recv = 13;
	public final static int EP_Combine = 14;
	public final static int EP_Business_Receive = 15;
	public final static int EP_Patch_Merge = 21;
	public final static int EP_Patch_Load = 22;
	
}
