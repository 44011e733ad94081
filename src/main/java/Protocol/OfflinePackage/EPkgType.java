/*
 * Integer codes for package type: main is 0 and common is 1.
 */
package Protocol.OfflinePackage;

public interface EPkgType {
    public static final int E_PKG_TYPE_COMMON = 1;
    public static final int E_PKG_TYPE_MAIN = 0;
}
