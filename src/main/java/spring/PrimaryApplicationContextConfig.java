/*
 * Declares the application-wide beans: a resource-bundle message source, conversion services, enum
 * label and filter registries, messaging, servlet filters, an admin console and a session locale
 * resolver. Beans marked LazyInit.FALSE are created when the context starts; the rest wait until
 * first requested. The placeholder configurer resolves the ${...} values in the message source
 * properties and in the locale resolver.
 */
package spring;

import cz.drabevex.mvc.client.DefaultModelVisitor;
import cz.drabevex.mvc.config.ConfigFilter;
import cz.drabevex.mvc.context.AdminConsole;
import cz.drabevex.mvc.context.ConfigurableResourceBundleMessageSource;
import cz.drabevex.mvc.context.DefaultEnumLabelRegistry;
import cz.drabevex.mvc.context.DefaultFilterService;
import cz.drabevex.mvc.messages.MessagesImpl;
import cz.drabevex.mvc.servlet.LocaleFilter;
import cz.drabevex.mvc.spring.annotations.LazyInit;
import cz.drabevex.mvc.spring.annotations.ListRow;
import cz.drabevex.mvc.spring.annotations.Property;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.spring.annotations.SpringBeans;
import cz.drabevex.mvc.spring.annotations.SpringFactory;
import cz.drabevex.mvc.spring.convert.ConversionServiceFactory;
import cz.drabevex.mvc.spring.convert.support.MvcConversionServiceFactoryBean;
import cz.drabevex.mvc.spring.convert.support.StringToBeanConverterFactory;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

@SpringBeans({
        @SpringBean(id = "propertyConfigurer", type = PropertySourcesPlaceholderConfigurer.class, lazyInit = LazyInit.FALSE)
})
public class PrimaryApplicationContextConfig {
    
    // Each ${key:default} uses the text after the colon when the key is unset, so defaultEncoding
    // becomes UTF-8 and both fallback flags become true.
    @SpringBean(lazyInit = LazyInit.FALSE, properties = {
            @Property(name = "defaultEncoding", value = "${messages.defaultEncoding:UTF-8}"),
            @Property(name = "fallbackToSystemLocale", value = "${messages.fallbackToSystemLocale:true}"),
            @Property(name = "fallbackToDefaultLocale", value = "${messages.fallbackToDefaultLocale:true}"),
            @Property(name = "basenames", list = {
                    @ListRow("Application"), @ListRow("Beans"), @ListRow("EnumLabels"), @ListRow("cz.drabevex.mvc.Application"), @ListRow("org.springframework.security.messages")
            })
    })
    ConfigurableResourceBundleMessageSource messageSource;
    
    // Created at startup rather than on first use, like the message source and localeFilter.
    @SpringBean(lazyInit = LazyInit.FALSE)
    MvcConversionServiceFactoryBean conversionService;
    
    @SpringBean(lazyInit = LazyInit.FALSE)
    StringToBeanConverterFactory stringToBeanConverterFactory;
    
    @SpringBean(lazyInit = LazyInit.FALSE)
    ConversionServiceFactory conversionServiceFactory;
    
    @SpringBean
    DefaultEnumLabelRegistry enumLabelRegistry;
    
    @SpringBean
    DefaultFilterService filterService;
    
    @SpringBean
    DefaultModelVisitor modelVisitor;
    
    @SpringBean
    MessagesImpl messages;
    
    @SpringBean
    ConfigFilter configFilter;
    
    // Eager, unlike configFilter above, so it is instantiated as soon as the context starts.
    @SpringBean(lazyInit = LazyInit.FALSE)
    LocaleFilter localeFilter;
    
    @SpringBean
    AdminConsole adminConsole;
    
    // Reads the same ${default.locale} key as the servlet config's resolver, so both contexts
    // start from one default locale.
    @SpringFactory
    public SessionLocaleResolver localeResolver(@Value("${default.locale}") Locale defaultLocale) {
        SessionLocaleResolver lr = new SessionLocaleResolver();
        lr.setDefaultLocale(defaultLocale);
        return lr;
    }
}
