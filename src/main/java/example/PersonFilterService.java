/*
 * Serves person filters by passing every storage operation on to the injected
 * DefaultFilterService. The only work done here is supplying a fresh PersonFilter, either empty or
 * as the target that a saved filter is loaded into.
 */
package example;

import cz.drabevex.mvc.context.DefaultFilterService;
import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.services.BaseBeanService;
import cz.drabevex.mvc.services.FilterService;

import org.springframework.beans.factory.annotation.Autowired;

// personFilterService: the filters of PersonListContext and the beans of PersonFilterBeanContext
public class PersonFilterService implements FilterService, BaseBeanService<PersonFilter, Integer> {
    @Autowired
    private DefaultFilterService filterService;

    public PersonFilter create() {
        return new PersonFilter();
    }

    public PersonFilter get(Integer id) {
        // A new PersonFilter is passed as the target, so the result is typed PersonFilter rather
        // than a bare ListFilter.
        return filterService.getFilterById(new PersonFilter(), id);
    }

    public PersonFilter copy(PersonFilter filter) {
        return filterService.copyFilter(filter);
    }

    public <BF extends ListFilter> BF copyFilter(BF filter) {
        return filterService.copyFilter(filter);
    }

    public <BF extends ListFilter> BF getFilterById(BF filter, Integer id) {
        return filterService.getFilterById(filter, id);
    }

    public void deleteFilter(Integer id) {
        filterService.deleteFilter(id);
    }

    public void saveFilter(ListFilter filter, String filterName, String module) {
        filterService.saveFilter(filter, filterName, module);
    }
}
