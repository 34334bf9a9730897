/*
 * Joins strings with a separator by delegating to String.join, so an empty collection gives an
 * empty string.
 */
package cz.drabevex.mvc.util;

import java.util.Collection;

public final class TextUtils {

    public static String join(String separator, Collection<String> items) {
        return String.join(separator, items);
    }

    private TextUtils() {
    }
}
