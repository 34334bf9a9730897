/*
 * Contract for checking one submitted string against a bean property, returning any messages for
 * that property.
 */
package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.messages.Messages;

public interface FieldValidator {
    Messages validate(Object bean, String property, String value);
}
