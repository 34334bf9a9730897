/*
 * Reads the conditional-requirement annotations of a bean property addressed by a dotted path,
 * using Binder to reach the owner. field finds the class that owns the last segment and searches
 * its hierarchy for the field. requiredIf and notRequiredIf then turn the annotation into one row
 * whose dependency path is rebased onto the owner's path.
 */
package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.util.GenericTypeUtils;
import cz.drabevex.mvc.validation.NotRequiredIf;
import cz.drabevex.mvc.validation.RequiredIf;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/** @RequiredIf / @NotRequiredIf of a property as rows {dependsOnProperty with the owner's path prefix, value}. */
public final class BeanValidationUtil {

    public static String[][] requiredIf(Object bean, String property) {
        Field field = field(bean, property);
        RequiredIf a = field == null ? null : field.getAnnotation(RequiredIf.class);
        return a == null ? new String[0][] : new String[][] { { ownerPath(property) + a.property(), a.value() } };
    }

    public static String[][] notRequiredIf(Object bean, String property) {
        Field field = field(bean, property);
        NotRequiredIf a = field == null ? null : field.getAnnotation(NotRequiredIf.class);
        return a == null ? new String[0][] : new String[][] { { ownerPath(property) + a.property(), a.value() } };
    }

    private static String ownerPath(String property) {
        // For "address.street" this keeps "address.", so a dependency "city" becomes
        // "address.city"; a path without a dot gives "", because lastIndexOf is -1.
        return property.substring(0, property.lastIndexOf('.') + 1);
    }

    /** The field of the last path segment, looked up along the owning class's hierarchy; null when there is none. */
    public static Field field(Object bean, String property) {
        int dot = property.lastIndexOf('.');
        String name = property.substring(dot + 1);
        Class<?> owner = bean.getClass();
        if (dot >= 0) {
            // Binder.get returns null when an object on the path is null, instead of throwing.
            Object value = Binder.get(bean, property.substring(0, dot));
            // A null intermediate object still has a declared type, so the field is found even on
            // a path not filled yet; an unknown path gives a null type and a null field.
            Type type = value == null ? Binder.type(bean, property.substring(0, dot)) : value.getClass();
            if (type == null) {
                return null;
            }
            owner = GenericTypeUtils.typeClass(type);
        }
        // getDeclaredField sees private fields but only those of one class, hence the walk up the
        // superclasses until Object is passed.
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        return null;
    }

    private BeanValidationUtil() {
    }
}
