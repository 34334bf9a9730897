/*
 * Base list filter that holds the search text, search properties, ordering, sort settings and an
 * identity (id, name, user). parse lets one request parameter set any property by name through
 * Binder and then calls the onFilterSet hook for subclasses. Dirty tracking combines an explicit
 * touch/untouch flag with the inherited notEmpty() check.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.bean.BaseSimpleBean;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.JSONUtil;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.util.GenericTypeUtils;
import cz.drabevex.mvc.util.NumberUtils;

import java.lang.reflect.Type;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class SimpleListFilter extends BaseSimpleBean implements ListFilter {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    private String userID;
    /**
     * touch() sets this flag and untouch() clears it. dirty() also reports true whenever
     * notEmpty() holds, whatever the flag says.
     */
    private boolean dirty = false;

    protected boolean caseSensitive = false;
    protected String searchString;
    protected String[] searchProperties;
    protected String orderByClause;
    protected String sortProperty;
    protected String sortDirection = "asc";

    /**
     * params[0] is the property name, params[1] its value, and an optional params[2] a label text.
     * With fewer than two entries, or when Binder.type finds no such property on the runtime
     * class, it returns false and changes nothing. Because the runtime class is used, subclass
     * properties can be set too.
     */
    public boolean parse(String[] params) {
        if (params != null && params.length >= 2) {
            String property = params[0];
            Type type = Binder.type(getClass(), property);
            if (type != null) {
                String value = params[1];
                Class<?> propertyType = GenericTypeUtils.typeClass(type);
                // The value is converted before binding, but the hook below receives the raw
                // value.
                String propertyValue = toPropertyValue(params, value, propertyType);
                Binder.set(this, property, propertyValue);
                onFilterSet(property, value);
                return true;
            }
        }
        return false;
    }

    private String toPropertyValue(String[] params, String value, Class<?> clazz) {
        String result;
        // For an EnumLabel-typed property with a label, parameters ["state","3","Open"] bind an
        // object literal whose id and labelValue hold "3" and whose labelText holds "Open", each
        // passed through JSONUtil.quote. A blank value binds null, and without a label the raw
        // string is bound.
        if (EnumLabel.class.isAssignableFrom(clazz) && params.length > 2) {
            if (StringUtils.isNotBlank(value)) {
                result = "{id:" + JSONUtil.quote(value) + ",labelValue:" + JSONUtil.quote(value) + ",labelText:" + JSONUtil.quote(params[2]) + "}";
            } else {
                result = null;
            }
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Empty hook, called after every successful parse with the property name and the raw value.
     */
    protected void onFilterSet(String filterName, String value) {

    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public String getSearchString() {
        return searchString;
    }

    @Override
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    @Override
    public void setSearchProperties(String[] searchProperties) {
        this.searchProperties = searchProperties;
    }

    @Override
    public String[] getSearchProperties() {
        return searchProperties;
    }

    @Override
    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    @Override
    public String getOrderByClause() {
        return orderByClause;
    }

    @Override
    public String getSortDirection() {
        return sortDirection;
    }

    @Override
    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    @Override
    public String getSortProperty() {
        // Without an explicit sort property, the first search property is used. When neither is
        // set, null is returned.
        if (sortProperty == null && ArrayUtils.isNotEmpty(searchProperties)) {
            return searchProperties[0];
        }
        return sortProperty;
    }

    @Override
    public void setSortProperty(String sortProperty) {
        this.sortProperty = sortProperty;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * True when the id counts as zero for NumberUtils.isZero.
     */
    public boolean empty() {
        return NumberUtils.isZero(id);
    }

    @Override
    public void touch() {
        this.dirty = true;
    }

    @Override
    public void untouch() {
        this.dirty = false;
    }

    @Override
    public boolean dirty() {
        return notEmpty() || dirty;
    }

    @Override
    public String toString() {
        return "{" + JSONUtil.toJson(this) + "}";
    }
}
