/*
 * Form state of one phone, kept per HTTP session and tied to the Person context as its parent, so
 * the phone form is bound to one person.
 */
package example;

import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.context.BeanContext;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.util.CollectionUtils;

import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
public class PhoneBeanContext extends BeanContext<Phone, GenericExampleBean> {

    // the module of the parent page person.form; its id comes in the request parameter PersonId
    public PhoneBeanContext() {
        parentContexts = CollectionUtils.newList("Person");
    }
}
