/*
 * Property value for a SpringBean definition: a plain string, or a list of strings when list is
 * non-empty.
 */
package cz.drabevex.mvc.spring.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Property {
    String name();

    String value() default "";

    ListRow[] list() default {};
}
