/*
 * A payload of public final fields: the bean, its module, a property name and its value as a
 * string.
 */
package cz.drabevex.mvc.context.events;

public class OnSetProperty<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final String value;

	public OnSetProperty(B bean, String module, String property, String value)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.value = value;
	}
}
