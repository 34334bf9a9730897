/*
 * A DWR BeanConverter subclass that adds nothing, so it converts beans just as BeanConverter does.
 */
package cz.drabevex.mvc.dwr;

import org.directwebremoting.convert.BeanConverter;

public class MVCBeanConverter extends BeanConverter {
}
