/*
 * Integer codes for verify type: full is 0 and need is 1.
 */
package Protocol.OfflinePackage;

public interface EVerifyType {
    public static final int E_VERIFY_TYPE_FULL = 0;
    public static final int E_VERIFY_TYPE_NEED = 1;
}
