/*
 * In-memory query example: callers add equality criteria and groups of LIKE patterns, normalize
 * drops the blank ones, and matches tests a bean against what is left, reading each property path
 * through Binder. A bean passes when every criterion equals its property and, if any group
 * remains, all patterns of at least one group match. Order clause, limit and offset are only
 * stored and read back here.
 */
package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.bean.core.ExampleBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/** Required criteria (all equal) and search groups (property -> LIKE pattern, all in a group, any group), order, limit, offset. */
public class GenericExampleBean implements ExampleBean, Serializable {
    private static final long serialVersionUID = 1L;
    private String orderByClause;
    /**
     * Insertion-ordered; a second criterion on the same property replaces the first one.
     */
    private final Map<String, Object> requiredCriteria = new LinkedHashMap<String, Object>();
    /**
     * Each setSearchString call appends one group, so successive calls add alternatives, not
     * further conditions.
     */
    private final List<Map<String, String>> searchGroups = new ArrayList<Map<String, String>>();
    private Integer limit;
    private Integer offset;

    @Override
    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    /** Drops null or blank criteria and patterns, then empty groups. */
    @Override
    public void normalize() {
        // Only null and blank text count as absent; other values such as 0 or false stay as
        // criteria.
        requiredCriteria.values().removeIf(v -> v == null || v instanceof CharSequence && StringUtils.isBlank((CharSequence)v));
        for (Map<String, String> group : searchGroups) {
            group.values().removeIf(StringUtils::isBlank);
        }
        // A group left empty would match every bean, because allMatch over no entries is true, so
        // it is removed.
        searchGroups.removeIf(Map::isEmpty);
    }

    @Override
    public void setSearchString(String property, String pattern) {
        setSearchString(new String[] { property }, new String[] { pattern });
    }

    @Override
    public void setSearchString(String[] properties, String[] patterns) {
        Map<String, String> group = new LinkedHashMap<String, String>();
        // Arrays of different lengths pair up only to the shorter one; extra properties or
        // patterns are ignored.
        for (int i = 0; i < properties.length && i < patterns.length; i++) {
            // Only the property name is trimmed; the pattern is kept verbatim, and a repeated
            // property replaces its earlier pattern.
            group.put(properties[i].trim(), patterns[i]);
        }
        searchGroups.add(group);
    }

    @Override
    public void createRequiredCriteria(String property, Object value) {
        requiredCriteria.put(property, value);
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Integer getLimit() {
        return limit;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Integer getOffset() {
        return offset;
    }

    /** Whether the bean meets every required criterion and, when there are groups, one whole search group. */
    public boolean matches(Object bean) {
        // Comparison uses Objects.equals, so an Integer 1 criterion does not match a Long 1
        // property value.
        return requiredCriteria.entrySet().stream().allMatch(c -> Objects.equals(Binder.get(bean, c.getKey()), c.getValue()))
                && (searchGroups.isEmpty() || searchGroups.stream()
                        .anyMatch(group -> group.entrySet().stream().allMatch(e -> like(Binder.get(bean, e.getKey()), e.getValue()))));
    }

    /** Case-insensitive SQL LIKE of String.valueOf(value): % any run, _ one character; null never matches. */
    private static boolean like(Object value, String pattern) {
        if (value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        // Literal runs are quoted so that regex characters stay literal; "a.b%" becomes \Qa.b\E.*
        // followed by an empty \Q\E.
        for (char c : pattern.toCharArray()) {
            if (c == '%' || c == '_') {
                regex.append(Pattern.quote(literal.toString())).append(c == '%' ? ".*" : ".");
                literal.setLength(0);
            } else {
                literal.append(c);
            }
        }
        regex.append(Pattern.quote(literal.toString()));
        // DOTALL lets % and _ span line breaks; matches needs the whole text to fit, so "ab"
        // matches "AB" but not "xab".
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(String.valueOf(value)).matches();
    }
}
