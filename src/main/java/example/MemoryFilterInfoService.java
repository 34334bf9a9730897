/*
 * Keeps saved filter settings in memory, starting empty, and finds them by module, user and name
 * using MemoryService's storage.
 */
package example;

import cz.drabevex.mvc.filters.core.FilterInfo;
import cz.drabevex.mvc.services.FilterInfoService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class MemoryFilterInfoService extends MemoryService<FilterInfo> implements FilterInfoService {

    public MemoryFilterInfoService() {
        super(FilterInfo::new, List.of());
    }

    public List<FilterInfo> loadFilters(String module, String userID) {
        // Objects.equals lets a null module or user match rows stored with null. The results are
        // clones taken from list().
        return list().stream()
                .filter(f -> Objects.equals(module, f.getModule()) && Objects.equals(userID, f.getUserUniqueID()))
                .collect(Collectors.toList());
    }

    public FilterInfo loadFilter(String module, String filterName, String userID) {
        // When no saved filter has that name, it returns a new unsaved FilterInfo for the module,
        // name and user instead of null. That object gets an id only when it is passed to save.
        return loadFilters(module, userID).stream().filter(f -> Objects.equals(filterName, f.getName())).findFirst().orElseGet(() -> {
            FilterInfo filterInfo = create();
            filterInfo.setModule(module);
            filterInfo.setName(filterName);
            filterInfo.setUserUniqueID(userID);
            return filterInfo;
        });
    }
}
