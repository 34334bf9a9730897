/*
 * Holds the session-scoped state of the person list and maps the names it sorts and searches by
 * onto entity properties.
 */
package example;

import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.context.ListContext;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.util.CollectionUtils;

import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
public class PersonListContext extends ListContext<Person, GenericExampleBean> {

    // every filter of the list is a PersonFilter: saved and submitted filters keep its properties
    public PersonListContext() {
        filter = new PersonFilter();
        // Sorting by name orders by last_name, then first_name; sorting by city uses the city's
        // nazev.
        columnMapping = CollectionUtils.newMap("name", "last_name,first_name", "city", "city.nazev");
        // A "name:" search matches lastName alone or firstName+lastName, so it works for one word
        // or two.
        searchMapping = CollectionUtils.newMap("name", "lastName,firstName+lastName");
    }
}
