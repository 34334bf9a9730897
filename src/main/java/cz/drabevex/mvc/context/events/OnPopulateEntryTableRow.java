/*
 * A payload of public final fields: the bean, its module and property, a row number and the row
 * object, the same fields as OnAddEntryTableRow.
 */
package cz.drabevex.mvc.context.events;

public class OnPopulateEntryTableRow<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final int rowNum;
	public final Object row;

	public OnPopulateEntryTableRow(B bean, String module, String property, int rowNum, Object row)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.rowNum = rowNum;
		this.row = row;
	}
}
