/*
 * Contract of a list filter bean. It offers free-text search over chosen properties and sorting,
 * either by property and direction or by an explicit order-by clause. It also carries the ID and
 * name it gets when saved for a user.
 */
package cz.drabevex.mvc.filters.core;

import cz.drabevex.mvc.bean.core.EditableBean;
import cz.drabevex.mvc.bean.core.SimpleBean;

public interface ListFilter extends SimpleBean, EditableBean {
    String getSearchString();

    void setSearchString(String searchString);

    String[] getSearchProperties();

    void setSearchProperties(String[] searchProperties);

    String getOrderByClause();

    void setOrderByClause(String orderByClause);

    String getSortDirection();

    void setSortDirection(String sortDirection);

    String getSortProperty();

    void setSortProperty(String sortProperty);

    Integer getId();

    void setId(Integer id);

    String getName();

    void setName(String name);

    void setUserID(String userID);

    boolean dirty();
}
