package Protocol.MMGR;

/**
 * Defines int codes for tips phases from 0 to 7. The two server-side phases take the highest
 * values, 6 and 7.
 */
public interface ETipsPhase {
    public static final int ETP_App_Rcved = 1;
    public static final int ETP_Cancel = 5;
    public static final int ETP_Clear = 4;
    public static final int ETP_Click = 3;
    public static final int ETP_None = 0;
    public static final int ETP_Server_Recv = 6;
    public static final int ETP_Server_Send = 7;
    public static final int ETP_Show = 2;
}
