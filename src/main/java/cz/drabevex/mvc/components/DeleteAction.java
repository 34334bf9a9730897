/*
 * Bean action "delete": it runs the context's delete method, then adds the delete success message.
 */
package cz.drabevex.mvc.components;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.context.BeanAction;
import cz.drabevex.mvc.context.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.spring.annotations.SpringBean;

/**
 * Standard action "delete": deletes the bean; the deleted bean is not shown again.
 */
@SpringBean
public class DeleteAction implements BeanAction<SimpleBean>
{
	public String actionName()
	{
		return "delete";
	}

	public boolean process(BeanContextApi<SimpleBean> ctx, SimpleBean bean, String[] params, Messages messages)
	{
		ctx.invokeDeleteMethod();
		// The message is added only after invokeDeleteMethod returns, so an exception thrown by
		// the delete skips it.
		ctx.addDeleteSuccessMessage();

		return false;
	}
}
