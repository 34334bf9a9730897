/*
 * What actions and callbacks may do to a context's current bean: run its lifecycle methods,
 * validate it and add success messages.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.messages.Messages;

public interface BeanContextApi<B>
{
	B getBean();

	Messages invokeValidator();

	void invokeCreateMethod();

	void invokeLoadMethod();

	void invokeSaveMethod();

	void addSaveSuccessMessage();

	void invokeCopyMethod();

	void invokeDeleteMethod();

	void addDeleteSuccessMessage();
}
