/*
 * A payload of public final fields: the bean, its module and property, and a list value whose
 * element type is unchecked.
 */
package cz.drabevex.mvc.context.events;

import java.util.List;

public class OnSetEnumListProperty<B>
{
	public final B bean;
	public final String module;
	public final String property;
	public final List<?> value;

	public OnSetEnumListProperty(B bean, String module, String property, List<?> value)
	{
		this.bean = bean;
		this.module = module;
		this.property = property;
		this.value = value;
	}
}
