/*
 * Contract of a query example built up call by call: order clause, required criteria, search
 * pattern groups, limit, offset and a normalize step.
 */
package cz.drabevex.mvc.bean.core;

public interface ExampleBean {
    void setOrderByClause(String orderByClause);

    void normalize();

    void setSearchString(String property, String pattern);

    void setSearchString(String[] properties, String[] patterns);

    void createRequiredCriteria(String property, Object value);

    void setLimit(int limit);

    void setOffset(int offset);
}
