/*
 * A payload of public final fields: the bean, its module and property, and the number of the row
 * concerned.
 */
package cz.drabevex.mvc.context.events;

public class OnDeleteEntryRow<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final int rowNum;

	public OnDeleteEntryRow(B bean, String module, String property, int rowNum)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.rowNum = rowNum;
	}
}
