/*
 * Reports whether more than a given number of minutes separates two millisecond timestamps.
 */
package shark;

public class TimeUtil {
    public static boolean isExpired(long time, long ms, int intervalMinutes) {
        // The long literal forces 64-bit math; 5 minutes gives 300000 ms.
        long period = 1l * intervalMinutes * 60 * 1000;
        if (time - ms > period) {
            return true;
        }
        return false;
    }
}
