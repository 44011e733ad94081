/*
 * Two null checks; isEmpty treats a null collection the same as one with no elements.
 */
package app.conch;

import java.util.Collection;

public class CheckUtil {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
