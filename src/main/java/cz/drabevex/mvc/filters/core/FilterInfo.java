/*
 * Plain bean for one saved list filter as FilterInfoService persists it: its name, its module, its
 * owner, and the filter's properties flattened into strings. It has no logic; lookups go by
 * module, filter name and user ID.
 */
package cz.drabevex.mvc.filters.core;

import cz.drabevex.mvc.bean.Bean;

import java.util.Map;

/** A saved list filter: its properties as strings, owned by a user within a module. */
public class FilterInfo extends Bean {
    private static final long serialVersionUID = 1L;
    private String name;
    private String module;
    private String userUniqueID;
    private String userFullname;
    /**
     * Maps a property name to its string form. It is null until set, and the setter keeps the
     * caller's map itself rather than a copy.
     */
    private Map<String, String> propertyMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getUserUniqueID() {
        return userUniqueID;
    }

    public void setUserUniqueID(String userUniqueID) {
        this.userUniqueID = userUniqueID;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public Map<String, String> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, String> propertyMap) {
        this.propertyMap = propertyMap;
    }
}
