/*
 * Runtime annotation naming the properties a form callback handles, either directly or per module.
 * A module is identified by its bean class or by its name.
 */
package cz.drabevex.mvc.spring.context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The properties (or, by modules, the module and its properties) a form callback handles.
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface FormCallback {
    String[] value() default {};

    Mapping[] modules() default {};

    // Mapping has an empty Target, so it can appear only as an element of modules.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface Mapping {
        Class<?> moduleBean() default Object.class;

        String moduleName() default "";

        String[] properties() default {};
    }
}
