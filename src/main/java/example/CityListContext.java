/*
 * Session-scoped list page context for NazevBean rows, declared empty so the inherited list
 * behavior applies as it is.
 */
package example;

import cz.drabevex.mvc.context.SimpleListContext;
import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.spring.annotations.SpringBean;

import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
public class CityListContext extends SimpleListContext<NazevBean> {
}
