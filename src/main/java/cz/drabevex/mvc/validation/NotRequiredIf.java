/*
 * Kept at runtime and read reflectively by MetadataDrivenFieldValidator.isRequired; @Required on
 * the same field overrides it.
 */
package cz.drabevex.mvc.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Required unless the property of the same bean has this value (compared as String.valueOf).
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotRequiredIf {
    String property();

    String value();
}
