/*
 * Builds a standalone HTML page listing the "systemConfig" property source of the Spring
 * environment, sorted by key, with keys and values HTML-escaped.
 */
package cz.drabevex.mvc.config;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.web.util.HtmlUtils;

// An HTML table of every key of the system configuration with its value.
public class PropertiesConfigPage {
    @Autowired
    private ConfigurableEnvironment environment;

    public String render() {
        // The source has to be registered under this name and be enumerable, since its keys are
        // listed.
        EnumerablePropertySource<?> config = (EnumerablePropertySource<?>) environment.getPropertySources().get("systemConfig");
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Configuration</title></head><body>\n<table>\n<tr><th>Key</th><th>Value</th></tr>\n");
        String[] names = config.getPropertyNames();
        // Properties keys come in no fixed order; sorting makes the table alphabetical.
        Arrays.sort(names);
        for (String name : names) {
            // Values are read through getProperty, so the page shows system property overrides,
            // not only the file values.
            html.append("<tr><td>").append(HtmlUtils.htmlEscape(name)).append("</td><td>").append(HtmlUtils.htmlEscape(String.valueOf(config.getProperty(name)))).append("</td></tr>\n");
        }
        return html.append("</table>\n</body></html>\n").toString();
    }
}
