/*
 * A subtype of BeanValidatorCallback that adds no methods of its own.
 */
package cz.drabevex.mvc.context;

public interface BeanContextValidator<B> extends BeanValidatorCallback<B>
{
}
