/*
 * Declares a bean on a class, on a field, or inside SpringBeans. id and type are read only inside
 * SpringBeans; on a field or class, the field or class supplies them.
 */
package cz.drabevex.mvc.spring.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface SpringBean {
    String id() default "";

    Class<?> type() default Object.class;

    LazyInit lazyInit() default LazyInit.DEFAULT;

    Property[] properties() default {};
}
