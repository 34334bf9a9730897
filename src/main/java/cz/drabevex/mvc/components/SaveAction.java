/*
 * Bean action "save" that is also its own validator callback: validate delegates to the context's
 * validator, and process saves and adds the success message.
 */
package cz.drabevex.mvc.components;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.context.BeanAction;
import cz.drabevex.mvc.context.BeanContextApi;
import cz.drabevex.mvc.context.BeanValidatorCallback;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.spring.annotations.SpringBean;

/**
 * Standard action "save": validates the bean first, then saves it.
 */
@SpringBean
public class SaveAction implements BeanAction<SimpleBean>, BeanValidatorCallback<SimpleBean>
{
	public String actionName()
	{
		return "save";
	}

	public Messages validate(BeanContextApi<SimpleBean> ctx, SimpleBean bean)
	{
		return ctx.invokeValidator();
	}

	/**
	 * Always returns true; the save success message is added only when invokeSaveMethod returns
	 * normally.
	 */
	public boolean process(BeanContextApi<SimpleBean> ctx, SimpleBean bean, String[] params, Messages messages)
	{
		ctx.invokeSaveMethod();
		ctx.addSaveSuccessMessage();

		return true;
	}
}
