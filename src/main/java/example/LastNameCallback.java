/*
 * Spring bean mapped by its annotation to the lastName property of the Person module, so it is
 * invoked for that property only. It changes the bean in place and adds no messages.
 */
package example;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.context.BeanCallback;
import cz.drabevex.mvc.context.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.spring.context.FormCallback;

import org.apache.commons.lang3.StringUtils;

// capitalizes a person's last name when it is set; true re-shows the bean
@SpringBean
@FormCallback(modules = @FormCallback.Mapping(moduleBean = Person.class, properties = "lastName"))
public class LastNameCallback implements BeanCallback<SimpleBean> {

    @Override
    public boolean process(BeanContextApi<SimpleBean> ctx, SimpleBean bean, Messages messages) {
        // The cast relies on the mapping naming Person. capitalize leaves null and empty names as
        // they are and changes only the first letter, so "van damme" becomes "Van damme".
        Person person = (Person) bean;
        person.setLastName(StringUtils.capitalize(person.getLastName()));
        return true;
    }
}
