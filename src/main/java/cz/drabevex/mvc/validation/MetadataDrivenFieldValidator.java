/*
 * Validates one submitted string for a bean property. It finds the property's field and owning
 * bean, and decides from the annotations whether a value is required. It then converts the string
 * to the property's type with the shared conversion service, and reports a missing or
 * unconvertible value. The static isRequired and isEmpty are also used by
 * MetadataDrivenBeanValidator, so field checks and whole-bean checks follow the same rules.
 */
package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.bean.BeanValidationUtil;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.PropertyBindError;
import cz.drabevex.mvc.spring.convert.ConversionServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.ResolvableType;
import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.TypeDescriptor;

public class MetadataDrivenFieldValidator implements FieldValidator {
    private static final TypeDescriptor STRING = TypeDescriptor.valueOf(String.class);

    @Override
    public Messages validate(Object bean, String property, String value) {
        // Binder.type resolves the property path. A null means the bean has no such property,
        // which is treated as a caller error rather than a validation message.
        Type type = Binder.type(bean, property);
        if (type == null) {
            throw new IllegalArgumentException("Unknown property " + property);
        }
        // the annotations sit on the field of the bean owning the last path segment
        int dot = property.lastIndexOf('.');
        // For "city.region" the owner is the bean's city, read by the path before the last dot. A
        // plain property keeps the bean itself.
        Object owner = dot < 0 ? bean : Binder.get(bean, property.substring(0, dot));
        Field field = BeanValidationUtil.field(bean, property);
        // A property without a backing field is never required, but it is still converted.
        boolean required = field != null && isRequired(field, owner);

        Messages messages = Messages.getInstance();
        // A blank required string fails before conversion, so only one errors.required message is
        // added.
        if (required && StringUtils.isBlank(value)) {
            return messages.add(new PropertyBindError(property, "errors.required"));
        }
        Object converted;
        try {
            // The field's annotations go into the target descriptor, so annotation-aware
            // converters can see them. Without a field the target is described by its type alone.
            TypeDescriptor target = new TypeDescriptor(ResolvableType.forType(type), null, field != null ? field.getAnnotations() : null);
            converted = ConversionServiceFactory.getConversionService().convert(value, STRING, target);
        } catch (ConversionException e) {
            // A conversion failure stops here and passes the raw value as the message argument. A
            // value that is not required is only checked for conversion.
            return messages.add(new PropertyBindError(property, "errors.conversion", value));
        }
        // A non-blank string can still convert to an empty value, such as null or a blank
        // SimpleBean, so required is checked again after conversion.
        if (required && isEmpty(converted)) {
            messages.add(new PropertyBindError(property, "errors.required"));
        }
        return messages;
    }

    // @Required, @RequiredIf when the owner's property equals the value, @NotRequiredIf when it does not.
    static boolean isRequired(Field field, Object owner) {
        // @Required wins outright; otherwise a field carrying both conditional annotations is
        // required if either rule demands it.
        if (field.isAnnotationPresent(Required.class)) {
            return true;
        }
        RequiredIf requiredIf = field.getAnnotation(RequiredIf.class);
        // dependencyValue turns the owner's property into a string, so value = "true" matches a
        // boolean true. A null owner gives null, so @RequiredIf never applies then.
        if (requiredIf != null && requiredIf.value().equals(dependencyValue(owner, requiredIf.property()))) {
            return true;
        }
        NotRequiredIf notRequiredIf = field.getAnnotation(NotRequiredIf.class);
        // Required whenever the owner's property differs from value. With a null owner the
        // comparison fails, so the field is required.
        return notRequiredIf != null && !notRequiredIf.value().equals(dependencyValue(owner, notRequiredIf.property()));
    }

    /**
     * Null, blank text, a SimpleBean whose notEmpty is false and an empty collection are empty.
     * Every other value counts as present, zero included.
     */
    static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return StringUtils.isBlank((CharSequence) value);
        }
        if (value instanceof SimpleBean) {
            return !((SimpleBean) value).notEmpty();
        }
        return value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    private static String dependencyValue(Object owner, String property) {
        // String.valueOf turns a null property into "null", so a rule whose value is "null"
        // matches an unset property.
        return owner == null ? null : String.valueOf(Binder.get(owner, property));
    }
}
