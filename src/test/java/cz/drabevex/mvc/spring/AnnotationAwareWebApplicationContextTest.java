/*
 * Builds AnnotationAwareWebApplicationContext instances over a ConfigurationHolder property source
 * and a mock servlet context, then refreshes them to check eager versus lazy bean creation and
 * placeholder resolution in config locations. The helper only configures a context, so each test
 * must call refresh itself and close the context afterwards.
 */
package cz.drabevex.mvc.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.PropertySource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

import cz.drabevex.mvc.config.ConfigurationHolder;
import cz.drabevex.mvc.context.DefaultFilterService;

class AnnotationAwareWebApplicationContextTest {

    /**
     * The ConfigurationHolder is passed in as a property source, so placeholders in the locations
     * resolve against its defaults.
     */
    private AnnotationAwareWebApplicationContext context(String... locations) {
        ConfigurationHolder config = new ConfigurationHolder();
        config.setDefaults(List.of("classpath*:!config/*.properties"));
        AnnotationAwareWebApplicationContext wac = new AnnotationAwareWebApplicationContext(new PropertySource[] { config });
        wac.setServletContext(new MockServletContext());
        wac.setConfigLocations(locations);
        return wac;
    }

    @Test
    void configClassBeansAreLazyUnlessMarkedEager() {
        // The locations mix a single config class, a package pattern and an XML pattern in one
        // context.
        AnnotationAwareWebApplicationContext wac = context("annotation*:spring.PrimaryApplicationContextConfig", "annotation*:!spring.config.**", "classpath*:!context/none-*.xml");
        wac.refresh();
        // containsSingleton reports only beans already created without creating them, so these
        // checks must come before any getBean call.
        assertTrue(wac.getBeanFactory().containsSingleton("messageSource"));
        assertTrue(wac.getBeanFactory().containsSingleton("localeFilter"));
        assertFalse(wac.getBeanFactory().containsSingleton("filterService"));
        // getBean forces creation of the lazy filterService, so after this line the check on the
        // line above would no longer hold.
        assertTrue(wac.getBean("filterService") instanceof DefaultFilterService);
        // A request with no session locale falls back to the configured default locale.
        assertEquals(Locale.ENGLISH, ((SessionLocaleResolver)wac.getBean("localeResolver")).resolveLocale(new org.springframework.mock.web.MockHttpServletRequest()));
        wac.close();
    }

    @Test
    void placeholdersResolveInLocationsAndMissingOnesFail() {
        // The placeholder is replaced from the property source before scanning, so the package
        // must exist for personService to be found.
        AnnotationAwareWebApplicationContext wac = context("annotation*:${mvc.base.package}.**");
        wac.refresh();
        assertTrue(wac.containsBean("personService"));
        wac.close();
        // A pattern that names no existing package makes refresh throw, and any exception type is
        // accepted.
        assertThrows(Exception.class, () -> context("annotation*:no.such.pkg.**").refresh());
    }
}
