/*
 * Result codes: 0 means success, and 10001 to 10003 each name a failed lookup or a missing bid.
 */
package Protocol.OfflinePackage;

public interface EResCode {
    public static final int E_RES_Bid_Not_Exist = 10003;
    public static final int E_RES_CloudPush_Get_Failed = 10002;
    public static final int E_RES_GuidInfo_Get_Failed = 10001;
    public static final int E_RES_SUCCESS = 0;
}
