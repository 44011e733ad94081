/*
 * Defines two int codes, 0 for no and 1 for yes.
 */
package Protocol.MMGR;

public interface EDCheckRes {
    public static final int E_DCHECK_RES_NO = 0;
    public static final int E_DCHECK_RES_YES = 1;
}
