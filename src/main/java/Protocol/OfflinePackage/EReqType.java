/*
 * Integer codes for request type: specific is 0 and all is 1.
 */
package Protocol.OfflinePackage;

public interface EReqType {
    public static final int E_REQ_TYPE_ALL = 1;
    public static final int E_REQ_TYPE_SPECIFIC = 0;
}
