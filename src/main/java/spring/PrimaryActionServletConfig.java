package spring;

import cz.drabevex.mvc.config.ConfigController;
import cz.drabevex.mvc.config.PropertiesConfigPage;
import cz.drabevex.mvc.spring.annotations.LazyInit;
import cz.drabevex.mvc.spring.annotations.SpringBean;
import cz.drabevex.mvc.spring.annotations.SpringBeans;
import cz.drabevex.mvc.spring.annotations.SpringFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.Resource;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

import static cz.drabevex.mvc.util.CollectionUtils.newList;
import static cz.drabevex.mvc.util.CollectionUtils.newMap;

/**
 * The placeholder configurer is created eagerly; it resolves ${...} expressions such as
 * ${default.locale} in localeResolver.
 */
@SpringBeans({
        @SpringBean(id = "propertyConfigurer", type = PropertySourcesPlaceholderConfigurer.class, lazyInit = LazyInit.FALSE),
})
public class PrimaryActionServletConfig {
    
    @SpringBean
    InternalResourceViewResolver internalResourceViewResolver;
    
    @SpringBean
    ConfigController configController;
    
    @SpringBean
    PropertiesConfigPage propertiesConfigPage;
    
    @SpringFactory
    public SessionLocaleResolver localeResolver(@Value("${default.locale}") Locale defaultLocale) {
        SessionLocaleResolver lr = new SessionLocaleResolver();
        // Used whenever the session holds no locale of its own.
        lr.setDefaultLocale(defaultLocale);
        return lr;
    }
    
    @SpringFactory
    public LocaleChangeInterceptor localeChangeInterceptor() {
        LocaleChangeInterceptor ci = new LocaleChangeInterceptor();
        // A request carrying ?lang=de, for example, switches the session locale to German through
        // the locale resolver.
        ci.setParamName("lang");
        return ci;
    }
    
    @SpringFactory
    ResourceHttpRequestHandler styleFilesHandler(ServletContext servletContext) {
        
        ResourceHttpRequestHandler handler = new ResourceHttpRequestHandler();
        // A requested resource is searched for under these locations in list order; favicon.ico is
        // a single file rather than a folder.
        List<Resource> resources = newList(new ServletContextResource(servletContext, "favicon.ico"), new ServletContextResource(servletContext, "/skins/"),
                new ServletContextResource(servletContext, "/js/"), new ServletContextResource(servletContext, "/css/"),
                new ServletContextResource(servletContext, "/images/"), new ServletContextResource(servletContext, "/img/"), new ServletContextResource(servletContext, "/fonts/"));
        
        handler.setLocations(resources);
        // 60*60*24*365 = 31,536,000 seconds, one year; only an Expires header carries it, because
        // the Cache-Control header is turned off below.
        handler.setCacheSeconds(60 * 60 * 24 * 365);
        handler.setUseCacheControlHeader(false);
        handler.setUseExpiresHeader(true);
        
        return handler;
        
    }
    
    @SpringFactory
    ResourceHttpRequestHandler staticFilesHandler(ServletContext servletContext) {
        
        ResourceHttpRequestHandler handler = new ResourceHttpRequestHandler();
        // An HTML file is looked up by its path under the web application's root, in any folder.
        List<Resource> resources = newList(new ServletContextResource(servletContext, "/doc/"), new ServletContextResource(servletContext, "/"));
        
        handler.setLocations(resources);
        return handler;
        
    }
    
    @SpringFactory
    public SimpleUrlHandlerMapping urlMapping(LocaleChangeInterceptor localeChangeInterceptor) {
        
        SimpleUrlHandlerMapping urlMapping = new SimpleUrlHandlerMapping();
        
        urlMapping.setInterceptors(new Object[] { localeChangeInterceptor });
        
        // Patterns are matched against the full path inside the web application, not just the part
        // after the servlet's mapping.
        urlMapping.setAlwaysUseFullPath(true);
        urlMapping.setUrlMap(newMap("/Config", "configController", "/**/favicon.ico", "styleFilesHandler", "/skins/**", "styleFilesHandler", "/js/**", "styleFilesHandler", "/css/**", "styleFilesHandler", "/images/**", "styleFilesHandler", "/img/**", "styleFilesHandler", "/fonts/**", "styleFilesHandler", "/doc/**",
                "staticFilesHandler", "/**/*.html", "staticFilesHandler"));
        
        // Local subclass whose only change is the comparator used to rank several patterns that
        // match one path.
        class DefaultPathMatcher extends AntPathMatcher {
            
            @Override
            public Comparator<String> getPatternComparator(String path) {
                return new DefaultPatternComparator(super.getPatternComparator(path));
            }
        }
        
        urlMapping.setPathMatcher(new DefaultPathMatcher());
        
        return urlMapping;
    }
    
}
