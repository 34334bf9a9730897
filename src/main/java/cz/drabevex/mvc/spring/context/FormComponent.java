/*
 * Runtime marker for form components on a type or field, with one flag, suppressDefaultAutowire,
 * which stays false unless set.
 */
package cz.drabevex.mvc.spring.context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface FormComponent {
    boolean suppressDefaultAutowire() default false;
}
