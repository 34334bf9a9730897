/*
 * Immutable single-text bean: it is empty when the text is null, empty or whitespace only, and its
 * formatted value is the raw text unchanged.
 */
package cz.drabevex.mvc.bean;

import org.apache.commons.lang3.StringUtils;

public class TextBean extends BaseSimpleBean implements SingleValueBean {
    private static final long serialVersionUID = 1L;
    private final String value;

    public TextBean(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean empty() {
        return StringUtils.isBlank(value);
    }

    @Override
    public String formattedValue() {
        return value;
    }
}
