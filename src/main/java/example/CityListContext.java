package example;

import cz.drabevex.mvc.context.SimpleListContext;
import cz.drabevex.mvc.filters.NazevBean;
import cz.drabevex.mvc.spring.annotations.SpringBean;

import org.directwebremoting.annotations.RemoteProxy;
import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
@RemoteProxy(name = "CityListContext")
public class CityListContext extends SimpleListContext<NazevBean> {
}
