/*
 * Checks every field of a bean, inherited ones included, against the required annotations. It adds
 * one errors.required message for each required field whose value is empty.
 */
package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.PropertyBindError;

import java.lang.reflect.Field;

public class MetadataDrivenBeanValidator implements BeanValidator {
    @Override
    public Messages validateBean(String prefix, Object bean) {
        Messages messages = Messages.getInstance();
        if (bean == null) {
            return messages;
        }
        // Walks up the superclasses but stops before Object, so fields declared in base classes
        // are checked too.
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // The requirement is judged against this bean and the value is read through Binder
                // by field name, so conditional rules see the bean's current state.
                if (MetadataDrivenFieldValidator.isRequired(field, bean)
                        && MetadataDrivenFieldValidator.isEmpty(Binder.get(bean, field.getName()))) {
                    // A null prefix gives the bare field name, while prefix "person" turns
                    // lastName into "person.lastName".
                    String property = prefix != null ? prefix + "." + field.getName() : field.getName();
                    messages.add(new PropertyBindError(property, "errors.required"));
                }
            }
        }
        return messages;
    }
}
