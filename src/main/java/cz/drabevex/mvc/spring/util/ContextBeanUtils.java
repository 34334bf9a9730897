/*
 * Resolves the class bound to the first type parameter of AbstractPageContext somewhere in a
 * context class's hierarchy, and caches it per context class.
 */
package cz.drabevex.mvc.spring.util;

import cz.drabevex.mvc.context.AbstractPageContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.core.ResolvableType;

public final class ContextBeanUtils {
    private static final ConcurrentMap<Class<?>, Class<?>> BEAN_CLASSES = new ConcurrentHashMap<>();

    private ContextBeanUtils() {
    }

    // The bean type argument B of the context class.
    public static Class<?> getCachedBeanClass(Class<?> contextClass) {
        // computeIfAbsent resolves only on the first call for a class. When resolve() yields null,
        // ConcurrentHashMap stores no mapping, so the lookup is repeated on the next call.
        return BEAN_CLASSES.computeIfAbsent(contextClass, c -> ResolvableType.forClass(c).as(AbstractPageContext.class).getGeneric(0).resolve());
    }
}
