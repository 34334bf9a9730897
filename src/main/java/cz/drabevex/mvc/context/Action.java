/*
 * A component that a context indexes in its action map under the name that actionName returns.
 */
package cz.drabevex.mvc.context;

public interface Action extends Component
{
	String actionName();
}
