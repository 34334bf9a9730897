/*
 * Null-tolerant checks on numbers and Booleans that treat null as zero or false.
 */
package cz.drabevex.mvc.util;

public final class NumberUtils {

    public static boolean isZero(Number number) {
        return number == null || number.doubleValue() == 0;
    }

    public static boolean isNotZero(Number number) {
        return !isZero(number);
    }

    /** Equal values regardless of the Number class; two nulls are the same. */
    public static boolean isSame(Number a, Number b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Both the long and the double forms must match. 1 and 1.0 are the same, but 1 and 1.5
        // differ through their doubles, and two large longs that round to one double differ
        // through longValue.
        return a.longValue() == b.longValue() && a.doubleValue() == b.doubleValue();
    }

    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    private NumberUtils() {
    }
}
