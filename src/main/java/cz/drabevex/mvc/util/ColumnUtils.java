/*
 * Turns bean property names into column names, and builds ORDER BY text from a comma-separated
 * column list and one direction.
 */
package cz.drabevex.mvc.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class ColumnUtils {

    /** camelCase -> snake_case, each capital letter on its own: "lastName" -> "last_name". */
    public static String getColumnNameForProperty(String property) {
        // The extra 8 characters leave room for underscores, so short names seldom resize the
        // builder.
        StringBuilder column = new StringBuilder(property.length() + 8);
        for (char c : property.toCharArray()) {
            // Every capital gets its own underscore, so "userID" becomes "user_i_d", and a leading
            // capital gives a leading underscore: "Name" becomes "_name".
            if (Character.isUpperCase(c)) {
                column.append('_').append(Character.toLowerCase(c));
            } else {
                column.append(c);
            }
        }
        return column.toString();
    }

    /** "last_name,first_name", "desc" -> "last_name desc, first_name desc". */
    public static String toOrderByClause(String columns, String direction) {
        List<String> parts = new ArrayList<String>();
        // split drops empty tokens and the blank check skips whitespace-only ones, so "a,, ,b"
        // gives "a, b". A blank direction leaves the columns bare.
        for (String column : StringUtils.split(columns, ',')) {
            if (StringUtils.isNotBlank(column)) {
                parts.add(StringUtils.isBlank(direction) ? column.trim() : column.trim() + " " + direction.trim());
            }
        }
        return String.join(", ", parts);
    }

    private ColumnUtils() {
    }
}
