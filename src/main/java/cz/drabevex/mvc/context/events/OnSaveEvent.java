/*
 * A payload holding two beans of one type, origBean and newBean, plus the module name.
 */
package cz.drabevex.mvc.context.events;

public class OnSaveEvent<B>
{
	public final B origBean;
	public final B newBean;
	public final String module;

	public OnSaveEvent(B origBean, B newBean, String module)
	{
		this.origBean = origBean;
		this.newBean = newBean;
		this.module = module;
	}
}
