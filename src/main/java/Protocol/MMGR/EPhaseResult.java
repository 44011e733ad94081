/*
 * Defines int outcome codes: 0 for none, 1 for success and 2 to 6 for distinct failure kinds.
 */
package Protocol.MMGR;

public interface EPhaseResult {
    public static final int EPR_DYNAMIC_LOAD_FAILED = 6;
    public static final int EPR_EXPIRED = 3;
    public static final int EPR_FAILED = 4;
    public static final int EPR_INVALID = 2;
    public static final int EPR_JUMP_FAILED = 5;
    public static final int EPR_NONE = 0;
    public static final int EPR_SUCC = 1;
}
