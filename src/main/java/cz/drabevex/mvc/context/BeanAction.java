/*
 * An action run on a context's bean, given string parameters and the messages it may add to.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.messages.Messages;

public interface BeanAction<B> extends Action
{
	/**
	 * Returns true when the bean is to be shown after the action.
	 */
	boolean process(BeanContextApi<B> ctx, B bean, String[] params, Messages messages);
}
