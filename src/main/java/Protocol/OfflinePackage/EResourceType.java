/*
 * Integer codes for resource type: offline package is 0, and weapps is 1.
 */
package Protocol.OfflinePackage;

public interface EResourceType {
    public static final int E_RES_TYPE_OFFLINEPACKAGE = 0;
    public static final int E_RES_TYPE_WEAPPS = 1;
}
