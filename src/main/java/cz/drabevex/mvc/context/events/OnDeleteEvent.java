/*
 * A payload holding a bean and its module name, both in public final fields.
 */
package cz.drabevex.mvc.context.events;

public class OnDeleteEvent<B>
{
	public final B bean;
	public final String module;

	public OnDeleteEvent(B bean, String module)
	{
		this.bean = bean;
		this.module = module;
	}
}
