/*
 * Integer codes for request source: pull is 0 and push is 1.
 */
package Protocol.OfflinePackage;

public interface EReqSource {
    public static final int E_REQ_SOURCE_PULL = 0;
    public static final int E_REQ_SOURCE_PUSH = 1;
}
