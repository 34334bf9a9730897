/*
 * A payload of public final fields: the bean with its module and property, plus a row given by its
 * own module and string id.
 */
package cz.drabevex.mvc.context.events;

public class OnAddBeanTableRow<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final String rowModule;
	public final String rowId;

	public OnAddBeanTableRow(B bean, String module, String property, String rowModule, String rowId)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.rowModule = rowModule;
		this.rowId = rowId;
	}
}
