/*
 * Keyed store of list filters that can be switched on and off; loadFilter returns whatever filter
 * type the caller expects.
 */
package cz.drabevex.mvc.filters.core;

public interface ListFilterRepository {
    boolean isActive();

    void activate();

    void disable();

    void saveFilter(String key, ListFilter filter);

    void removeFilter(String key);

    <F extends ListFilter> F loadFilter(String key);
}
