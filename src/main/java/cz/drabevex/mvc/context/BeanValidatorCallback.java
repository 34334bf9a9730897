/*
 * A component that checks a bean through its context and returns the messages it finds.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.messages.Messages;

public interface BeanValidatorCallback<B> extends Component
{
	Messages validate(BeanContextApi<B> ctx, B bean);
}
