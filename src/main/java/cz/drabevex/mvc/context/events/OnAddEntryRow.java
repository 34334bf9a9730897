/*
 * A payload of public final fields naming the bean, its module and property, and the row object
 * involved.
 */
package cz.drabevex.mvc.context.events;

public class OnAddEntryRow<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final Object row;

	public OnAddEntryRow(B bean, String module, String property, Object row)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.row = row;
	}
}
