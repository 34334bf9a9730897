/*
 * Small bean helpers: a loose emptiness test for property values, and the lowercase-first form of
 * a name.
 */
package cz.drabevex.mvc.util;

import org.apache.commons.lang3.StringUtils;

public final class JavaBeansUtil {

    /** False for null, a blank string and a zero number. */
    public static boolean isNotEmpty(Object value) {
        if (value instanceof CharSequence) {
            return StringUtils.isNotBlank((CharSequence)value);
        }
        if (value instanceof Number) {
            // Numbers compare through doubleValue, so 0, 0L and 0.0 are all empty while 0.5 is
            // not.
            return NumberUtils.isNotZero((Number)value);
        }
        return value != null;
    }

    public static String getFirstLowercaseName(String name) {
        // Lowercases only the first character: "PersonService" becomes "personService" and "URL"
        // becomes "uRL".
        return StringUtils.uncapitalize(name);
    }

    private JavaBeansUtil() {
    }
}
