/*
 * A component that handles a bean through the context's operations and may add to the given
 * messages.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.messages.Messages;

public interface BeanCallback<B> extends Component
{
	/**
	 * Returns true when the bean is to be shown again.
	 */
	boolean process(BeanContextApi<B> ctx, B bean, Messages messages);
}
