package example;

import cz.drabevex.mvc.context.FilterBeanContext;
import cz.drabevex.mvc.spring.annotations.SpringBean;

import org.directwebremoting.annotations.RemoteProxy;
import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
@RemoteProxy(name = "PersonFilterBeanContext")
public class PersonFilterBeanContext extends FilterBeanContext<PersonFilter> {
}
