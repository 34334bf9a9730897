/*
 * Reads, writes and type-resolves bean properties on Commons BeanUtils paths, converting text with
 * the application's Spring conversion service. get and set go through PropertyUtils. set and type
 * first walk the path with resolve, which follows getter or setter types segment by segment and
 * steps into array, collection and map element types. getBeanProperties and setBeanProperties turn
 * a bean into a name-to-text map and back, and failure maps every access error to a runtime
 * exception.
 */
package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.spring.convert.ConversionServiceFactory;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.core.convert.TypeDescriptor;

/** Static property access on nested and indexed paths such as "phones[1].number". */
public final class Binder {
    /**
     * Source descriptor of every conversion in set, because only String values are converted.
     */
    private static final TypeDescriptor STRING = TypeDescriptor.valueOf(String.class);

    /** Null when an object on the path is null. */
    public static Object get(Object bean, String property) {
        try {
            return PropertyUtils.getProperty(bean, property);
        } catch (NestedNullException e) {
            // NestedNullException means an intermediate property was null, which get reports as a
            // null result rather than as an error.
            return null;
        } catch (Exception e) {
            throw failure(bean, property, e);
        }
    }

    /** A String is converted to the property's type; any other value (List, MultipartFile, typed, null) is set as is. */
    public static void set(Object bean, String property, Object value) {
        Object converted = value;
        if (value instanceof String) {
            // The target type comes from the class and not from current values, so a path through
            // a null nested object still resolves.
            ResolvableType type = resolve(bean.getClass(), property);
            if (type == null) {
                throw unknown(bean, property);
            }
            // The descriptor carries the full resolved generic type with no annotations, so for
            // example "phones[1].number" converts to the declared type of number.
            converted = ConversionServiceFactory.getConversionService().convert(value, STRING, new TypeDescriptor(type, null, null));
        }
        try {
            PropertyUtils.setProperty(bean, property, converted);
        } catch (Exception e) {
            throw failure(bean, property, e);
        }
    }

    /** The generic type of the (nested) property, null when there is no such property. */
    public static Type type(Object beanOrClass, String property) {
        ResolvableType type = resolve(beanOrClass instanceof Class ? (Class<?>)beanOrClass : beanOrClass.getClass(), property);
        if (type == null) {
            return null;
        }
        // A property declared as a type variable is reported as its resolved class; toClass gives
        // Object when the variable cannot be resolved.
        return type.getType() instanceof TypeVariable ? type.toClass() : type.getType();
    }

    public static void copyBeanProperties(Object from, Object to) {
        try {
            // PropertyUtils takes the destination first, hence to before from; "*" in the error
            // stands for all properties.
            PropertyUtils.copyProperties(to, from);
        } catch (Exception e) {
            throw failure(from, "*", e);
        }
    }

    /** Readable and writable non-null properties as strings: lists and arrays comma-joined, beans as "{json}". */
    public static Map<String, String> getBeanProperties(Object bean) {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
            String name = pd.getName();
            // Requiring both accessors skips read-only properties such as class.
            if (PropertyUtils.isReadable(bean, name) && PropertyUtils.isWriteable(bean, name)) {
                Object value = get(bean, name);
                if (value != null) {
                    // The unquoted form is used here: lists as "a,b", nested beans as "{...}",
                    // strings without quotes.
                    properties.put(name, JSONUtil.toValue(value, false));
                }
            }
        }
        return properties;
    }

    /** Sets each writable property of the map except the ignored ones; other keys are skipped. */
    public static void setBeanProperties(Object bean, Map<String, String> properties, String[] ignored) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String name = entry.getKey();
            // ArrayUtils.contains is false for a null array, so a null ignored list ignores
            // nothing.
            if (!ArrayUtils.contains(ignored, name) && PropertyUtils.isWriteable(bean, name)) {
                set(bean, name, entry.getValue());
            }
        }
    }

    private static ResolvableType resolve(Class<?> clazz, String property) {
        ResolvableType type = ResolvableType.forClass(clazz);
        // Each dot-separated segment is one property name, optionally followed by index "[i]" or
        // key "(k)" suffixes.
        for (String part : StringUtils.split(property, '.')) {
            int end = StringUtils.indexOfAny(part, "[(");
            // For "phones[1]" the name is "phones" and the suffix left for the loop below is
            // "[1]".
            String name = end < 0 ? part : part.substring(0, end);
            Class<?> owner = type.toClass();
            PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(owner, name);
            if (pd == null) {
                return null;
            } else if (pd.getReadMethod() != null) {
                type = ResolvableType.forMethodReturnType(pd.getReadMethod(), owner);
            } else if (pd.getWriteMethod() != null) {
                type = ResolvableType.forMethodParameter(pd.getWriteMethod(), 0, owner);
            } else {
                return null;
            }
            // Each '[' steps into an array component or the first collection generic, each '('
            // into the map value type; characters inside the brackets are ignored. For example
            // "m(k)[0]" on a Map<String,List<X>> ends at X.
            for (char c : part.substring(name.length()).toCharArray()) {
                if (c == '[') {
                    type = type.isArray() ? type.getComponentType() : type.asCollection().getGeneric(0);
                } else if (c == '(') {
                    type = type.asMap().getGeneric(1);
                }
            }
        }
        return type;
    }

    private static IllegalArgumentException unknown(Object bean, String property) {
        return new IllegalArgumentException("Unknown property '" + property + "' of " + bean.getClass().getName());
    }

    private static RuntimeException failure(Object bean, String property, Exception e) {
        // Reflection wraps exceptions thrown by the accessor; unwrapping them reports the
        // accessor's own exception.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (cause instanceof RuntimeException) {
            return (RuntimeException)cause;
        }
        // A missing getter or setter surfaces as NoSuchMethodException and is reported as an
        // unknown property.
        if (cause instanceof NoSuchMethodException) {
            return unknown(bean, property);
        }
        return new IllegalStateException("Cannot access property '" + property + "' of " + bean.getClass().getName(), cause);
    }

    private Binder() {
    }
}
