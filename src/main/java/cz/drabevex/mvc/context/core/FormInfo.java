/*
 * An empty serializable type; the base context returns null rather than an instance.
 */
package cz.drabevex.mvc.context.core;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FormInfo implements Serializable
{
}
