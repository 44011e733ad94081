/*
 * Integer codes for update type: none is 0, normal is 1, and incremental is 2.
 */
package Protocol.OfflinePackage;

public interface EUpdateType {
    public static final int E_UPDATE_TYPE_INCR = 2;
    public static final int E_UPDATE_TYPE_NO = 0;
    public static final int E_UPDATE_TYPE_NORMAL = 1;
}
