/*
 * Session-scoped form context for one Person. It serves remote autocomplete choices for the city
 * field, recent choices first. When the city is set from the client, it replaces the bound value
 * with the stored city and remembers that city as a recent choice. All city lookups go through the
 * injected cityService, which the nested loader also uses to search by name prefix and optional
 * region.
 */
package example;

import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.context.AutocompleteValues;
import cz.drabevex.mvc.context.BeanContext;
import cz.drabevex.mvc.context.core.ActionResult;
import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.services.BeanService;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.directwebremoting.annotations.RemoteMethod;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
public class PersonBeanContext extends BeanContext<Person, GenericExampleBean> {

    @Autowired
    private BeanService<NazevBean, GenericExampleBean> cityService;

    // the module of the child page phone.form, whose pages hold this person's id as PersonId
    public PersonBeanContext() {
        childContexts = CollectionUtils.newList("Phone");
    }

    // choices for the city field: the recently chosen cities, then the other cities whose name starts with the query
    @RemoteMethod
    public ActionResult city(String query) {
        try {
            List<String> choices = CollectionUtils.newList();
            List<EnumLabel> recent = AutocompleteValues.get("city");
            // A null means no recent cities are stored under "city", so only search results are
            // offered.
            if (recent != null) {
                AutocompleteValues.addChoices(choices, recent);
            }
            // The loader returns nothing for an empty query, so then only the recent choices
            // remain.
            AutocompleteValues.addChoices(choices, new CityChoicesLoader(cityService).call(query));
            // distinct keeps the first occurrence, so a recent city that also matches the query
            // appears once, in its recent position.
            return actionResult(choices.stream().distinct().collect(Collectors.toList()));
        } catch (Exception e) {
            throw dispatchError(e);
        }
    }

    // the client sends the chosen city as {id:5,labelValue:5,labelText:'Praha'}; the stored city replaces it
    @Override
    protected void doSetProperty(String property, String value) {
        // The superclass binds the submitted value first; only then is the bound city replaced.
        super.doSetProperty(property, value);
        if ("city".equals(property) && bean.getCity() != null) {
            // The object built from the client is replaced by the stored row, so nazev and region
            // come from the service. An unknown id leaves the city null.
            NazevBean city = cityService.get(bean.getCity().getId());
            bean.setCity(city);
            if (city != null) {
                // Only a city actually found in the service is remembered as a recent choice.
                AutocompleteValues.store("city", city);
            }
        }
    }

    private static class CityChoicesLoader extends AutocompleteValues.ServiceChoicesLoader<BeanService<NazevBean, GenericExampleBean>> {

        CityChoicesLoader(BeanService<NazevBean, GenericExampleBean> service) {
            super(service);
        }

        @Override
        public List<? extends EnumLabel> call(AutocompleteValues.ChoicesQuery query) {
            // Empty query text gives no rows rather than the whole city list.
            if (!query.hasQuery()) {
                return Collections.emptyList();
            }
            GenericExampleBean example = service.createExample();
            // The trailing % gives the starts-with match, so "Br" selects Brno, Bratislava and
            // Broumov but not Břeclav.
            example.setSearchString("nazev", query.getQuery() + "%");
            // region is an optional request parameter. When present it must parse as an integer,
            // otherwise Integer.valueOf throws NumberFormatException.
            String region = query.getParameters().get("region");
            if (region != null) {
                example.createRequiredCriteria("region", Integer.valueOf(region));
            }
            // Sorted by name ascending, which MemoryService compares with its Czech collator.
            example.setOrderByClause("nazev asc");
            return service.list(example);
        }
    }
}
