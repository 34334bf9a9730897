/*
 * A payload holding a bean and its module, both in public final fields.
 */
package cz.drabevex.mvc.context.events;

public class OnLoadEvent<B>
{
	public final B bean;
	public final String module;

	public OnLoadEvent(B bean, String module)
	{
		this.bean = bean;
		this.module = module;
	}
}
