/*
 * A payload of public final fields: the bean, its module and property, and the form object of that
 * entry table.
 */
package cz.drabevex.mvc.context.events;

public class OnClearEntryTableForm<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final Object form;

	public OnClearEntryTableForm(B bean, String module, String property, Object form)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.form = form;
	}
}
