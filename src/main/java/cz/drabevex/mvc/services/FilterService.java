/*
 * Works with saved filters by ID: it copies, loads into a template's type, deletes, and saves them
 * under a name and module.
 */
package cz.drabevex.mvc.services;

import cz.drabevex.mvc.filters.core.ListFilter;

public interface FilterService {
    <BF extends ListFilter> BF copyFilter(BF filterTemplate);

    <BF extends ListFilter> BF getFilterById(BF filterTemplate, Integer filterId);

    void deleteFilter(Integer filterId);

    void saveFilter(ListFilter filter, String filterName, String module);
}
