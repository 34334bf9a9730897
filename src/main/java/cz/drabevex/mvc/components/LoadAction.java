/*
 * Bean action "load": it runs the context's load method and reports success only when the context
 * holds a bean afterwards.
 */
package cz.drabevex.mvc.components;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.context.BeanAction;
import cz.drabevex.mvc.context.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.spring.annotations.SpringBean;

/**
 * Standard action "load": loads the bean again (or a new one when it has no id).
 */
@SpringBean
public class LoadAction implements BeanAction<SimpleBean>
{
	public String actionName()
	{
		return "load";
	}

	public boolean process(BeanContextApi<SimpleBean> ctx, SimpleBean bean, String[] params, Messages messages)
	{
		ctx.invokeLoadMethod();

		// The bean argument is not used; the result checks the bean that the load left in the
		// context.
		return ctx.getBean() != null;
	}
}
