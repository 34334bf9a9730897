/*
 * A generic list filter that also carries a variant string, plus two string constants named for
 * the default system filter and the default user filter.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.dwr.MVCBeanConverter;

import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class ReportListFilter extends GenericListFilter {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_SYSTEM_FILTER = "@default";
    public static final String DEFAULT_USER_FILTER = "@user";

    private String variant;

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
