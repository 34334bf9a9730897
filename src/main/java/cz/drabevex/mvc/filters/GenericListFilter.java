/*
 * A list filter bound to GenericExampleBean that also offers two static helpers, each joining a
 * list of beans into one display string.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.bean.SingleValueBean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.List;

import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class GenericListFilter extends ExampleListFilter<GenericExampleBean> {
    private static final long serialVersionUID = 1L;

    /**
     * Appends each bean's getNazev() followed by ", " and then cuts the trailing separator, so the
     * names "A" and "B" give "A, B". An empty list gives "".
     */
    public static String createNazevBeanString(List<? extends NazevBean> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            StringBuilder buffer = new StringBuilder();
            for (NazevBean bean : list) {
                buffer.append(bean.getNazev()).append(", ");
            }
            if (buffer.length() > 2)
                buffer.replace(buffer.length() - 2, buffer.length(), "");
            return buffer.toString();
        }
        return "";
    }

    /**
     * Same join as createNazevBeanString, but it uses formattedValue() for each bean, in list
     * order.
     */
    public static String createSingleValueBeanString(List<? extends SingleValueBean> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            StringBuilder buffer = new StringBuilder();
            for (SingleValueBean bean : list) {
                buffer.append(bean.formattedValue()).append(", ");
            }
            if (buffer.length() > 2)
                buffer.replace(buffer.length() - 2, buffer.length(), "");
            return buffer.toString();
        }
        return "";
    }
}
