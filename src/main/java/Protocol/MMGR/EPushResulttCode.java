package Protocol.MMGR;

/**
 * Defines result codes: 0 for success and -10001 for failure.
 */
public interface EPushResulttCode {
    public static final int EPRC_FAILED = -10001;
    public static final int EPRC_SUCC = 0;
}
