/*
 * Reduces reflective Types to raw classes through Spring's ResolvableType: either the type itself
 * or a collection's element type.
 */
package cz.drabevex.mvc.util;

import java.lang.reflect.Type;

import org.springframework.core.ResolvableType;

public final class GenericTypeUtils {

    public static Class<?> typeClass(Type type) {
        return ResolvableType.forType(type).toClass();
    }

    public static Class<?> listEntryType(Type type) {
        // List<String> gives String. A raw list or a non-collection type gives Object.
        return ResolvableType.forType(type).asCollection().getGeneric(0).toClass();
    }

    private GenericTypeUtils() {
    }
}
