/*
 * An empty class: it has no members and no behavior of its own.
 */
package cz.drabevex.mvc.context;

public class AdminConsole
{
}
