/*
 * Integer codes for device manufacturer or platform identifiers, running from 0 to 8, with 0 as
 * the default.
 */
package Protocol.ManuPush;

public interface EManu {
    public static final int EM_DEFAULT = 0;
    public static final int EM_HUAWEI = 1;
    public static final int EM_XIAOMI = 2;
    public static final int EM_OPPO = 3;
    public static final int EM_VIVO = 4;
    public static final int EM_IOS = 5;
    public static final int EM_ONEPLUS = 6;
    public static final int EM_REALME = 7;
    public static final int EM_GOOGLE = 8;
}
