/*
 * Defines int codes for jump kinds, from 0 for none to 4.
 */
package Protocol.MMGR;

public interface EJumpType {
    public static final int EJT_ACTIVITY = 3;
    public static final int EJT_APP = 1;
    public static final int EJT_NONE = 0;
    public static final int EJT_NO_JUMP = 4;
    public static final int EJT_URL = 2;
}
