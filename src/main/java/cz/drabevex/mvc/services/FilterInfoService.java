/*
 * Persists saved filters and finds them per module and user, either all of them or a single one by
 * name.
 */
package cz.drabevex.mvc.services;

import cz.drabevex.mvc.filters.core.FilterInfo;

import java.util.List;

public interface FilterInfoService extends BaseEditService<FilterInfo, Integer> {
    List<FilterInfo> loadFilters(String module, String userID);

    FilterInfo loadFilter(String module, String filterName, String userID);
}
