/*
 * Helpers for servlet parameter maps, in which each name maps to an array of values.
 */
package cz.drabevex.mvc.servlet;

import java.util.Map;

public final class RequestUtils {
    private RequestUtils() {
    }

    // First value of the parameter, null when absent.
    public static String getStringParam(Map<String, String[]> params, String name) {
        String[] values = params.get(name);
        // An empty value array counts as absent too.
        return values != null && values.length > 0 ? values[0] : null;
    }
}
