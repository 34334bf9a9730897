/*
 * An empty class: it holds no state and defines no behavior.
 */
package cz.drabevex.mvc.context;

public class DefaultEnumLabelRegistry
{
}
