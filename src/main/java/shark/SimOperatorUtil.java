/*
 * Finds the phone's operator code from the SIM subscriber ID by prefix. getOperator reads the ID
 * through TelephonyManager, maps it with getOperatorFromImsi and caches the code in a static
 * field.
 */
package shark;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimOperatorUtil
{

    /**
     * -1 unknown, 0 mobile, 1 unicom, 2 telecom
     */
    public static int operatorCache = -1;

    /**
     * Prefix match only. A null ID, or one matching no listed prefix, gives -1.
     */
    public static int getOperatorFromImsi(String subscriberId)
    {
        if(subscriberId == null) return -1;
        if(subscriberId.startsWith("46000") ||
                subscriberId.startsWith("46002") ||
                subscriberId.startsWith("46007")) //mobile
            return 0;
        if(subscriberId.startsWith("46001"))
            return 1;
        return !subscriberId.startsWith("46003") ? -1 : 2;//telecom
    }

    /**
     * Any exception while reading the ID is logged, not thrown. A null result is replaced by a
     * fixed string, so callers never get null.
     */
    public static String getIMSI(Context context)
    {
        String result = null;
        try{
            result = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Throwable throwable){
            SharkLog.logException("SimUtil", "getIMSI exception: ", throwable);
        }
        if(result == null) result = "000000000000000";
        return result;
    }

    /**
     * Returns the cached operator, resolving it from the IMSI on first use.
     */
    public static int getOperator(Context context)
    {
        // -1 is never treated as a cached answer, so an unknown operator is looked up again on
        // every call.
        if(operatorCache != -1)
            return operatorCache;
        String imsi = getIMSI(context);
        operatorCache = getOperatorFromImsi(imsi);
        return operatorCache;
    }

}
