/*
 * Bean action named "copy": it asks the context to run its copy method and always reports success,
 * ignoring the bean, params and messages.
 */
package cz.drabevex.mvc.components;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.context.BeanAction;
import cz.drabevex.mvc.context.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.spring.annotations.SpringBean;

@SpringBean
public class CopyAction implements BeanAction<SimpleBean>
{
	public String actionName()
	{
		return "copy";
	}

	public boolean process(BeanContextApi<SimpleBean> ctx, SimpleBean bean, String[] params, Messages messages)
	{
		ctx.invokeCopyMethod();

		return true;
	}
}
