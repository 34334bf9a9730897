/*
 * Contract for checking a whole bean at once; the metadata-driven implementation reports required
 * fields under prefix-qualified names.
 */
package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.messages.Messages;

public interface BeanValidator {
    Messages validateBean(String prefix, Object bean);
}
