/*
 * Configures the web application in code through Spring's dispatcher-servlet initializer. It
 * creates a root context and a child servlet context, both loaded from annotation and XML
 * locations and sharing one ConfigurationHolder of properties. After the superclass setup,
 * onStartup adds request-context, introspector-cleanup and bean-utility cleanup listeners. It then
 * binds three filters to the dispatcher servlet: UTF-8 encoding, PDF download disposition, and a
 * proxy to the security filter chain.
 */
package cz.drabevex.mvc.servlet;

import cz.drabevex.mvc.config.ConfigurationHolder;
import cz.drabevex.mvc.spring.AnnotationAwareWebApplicationContext;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.core.Conventions;
import org.springframework.core.env.PropertySource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.support.AbstractDispatcherServletInitializer;
import org.springframework.web.util.IntrospectorCleanupListener;

public class ContainerStartUp extends AbstractDispatcherServletInitializer {
    private AnnotationAwareWebApplicationContext wac;

    @Override
    public void onStartup(final ServletContext sc) throws ServletException {
        // This must run first: it calls createRootApplicationContext, which assigns wac, and
        // addFilterProxy below hands wac to the proxy.
        super.onStartup(sc);
        sc.addListener(RequestContextListener.class);
        sc.addListener(IntrospectorCleanupListener.class);
        sc.addListener(BeanUtilsCleanUpContextListener.class);
        addEncodingFilter(sc);
        addPdfDispFilter(sc);
        addFilterProxy(sc);
    }

    private void addEncodingFilter(final ServletContext sc) {
        CharacterEncodingFilter encodingFilter = new CharacterEncodingFilter();
        encodingFilter.setEncoding("UTF-8");
        // Forcing makes UTF-8 apply to the response too, and replaces any encoding the request
        // already declares.
        encodingFilter.setForceEncoding(true);
        registerServletFilter(sc, encodingFilter);
    }

    private void addPdfDispFilter(final ServletContext sc) {
        registerServletFilter(sc, new PdfDispositionFilter());
    }

    private void addFilterProxy(final ServletContext sc) {
        // The proxy looks up the bean named "springSecurityFilterChain" in the root context and
        // forwards each request to it.
        registerDelegatingFilter(sc, new DelegatingFilterProxy("springSecurityFilterChain", wac));
    }

    @Override
    protected WebApplicationContext createRootApplicationContext() {
        wac = new AnnotationAwareWebApplicationContext(new PropertySource[] { createSystemConfig() });
        wac.setConfigLocations(ROOT_CONFIG_LOC);
        return wac;
    }

    @Override
    protected WebApplicationContext createServletApplicationContext() {
        // It gets the same ConfigurationHolder as the root context and takes the root as its
        // parent, so servlet beans can see root beans but not the other way round.
        AnnotationAwareWebApplicationContext swac = new AnnotationAwareWebApplicationContext(new PropertySource[] { createSystemConfig() });
        swac.setConfigLocations(SERVLET_CONFIG_LOC);
        swac.setParent(wac);
        return swac;
    }

    private static final String[] ROOT_CONFIG_LOC = { "annotation*:!spring.PrimaryApplicationContextConfig", "annotation*:!spring.config.**", "annotation*:!cz.drabevex.mvc.components.**", "annotation*:!${mvc.base.package}.**",
            "classpath*:!context/**/applicationContext-*.xml" };

    private static final String[] SERVLET_CONFIG_LOC = { "annotation*:!spring.PrimaryActionServletConfig", "annotation*:!spring.servlet.**", "classpath*:!context/action-servlet.xml", };

    @Override
    protected String[] getServletMappings() {
        return new String[] { "/*", "/dwr/*" };
    }

    /**
     * The mapping uses isMatchAfter true, which places this filter after any filter mappings
     * declared in the deployment descriptor. Conventions derives the filter name from the filter's
     * class.
     */
    protected FilterRegistration.Dynamic registerDelegatingFilter(ServletContext servletContext, Filter filter) {
        String filterName = Conventions.getVariableName(filter);
        FilterRegistration.Dynamic registration = servletContext.addFilter(filterName, filter);
        registration.setAsyncSupported(isAsyncSupported());
        registration.addMappingForServletNames(getDispatcherTypes(), true, getServletName());
        return registration;
    }

    ConfigurationHolder systemConfig;

    /**
     * Created lazily on the first call and then reused, so both contexts share one holder with the
     * same defaults and forced keys.
     */
    private ConfigurationHolder createSystemConfig() {
        if (systemConfig == null) {
            systemConfig = new ConfigurationHolder();
            systemConfig.setDefaults(DEFAULTS);
            systemConfig.setForced(FORCED);
        }
        return systemConfig;
    }

    private static final List<String> DEFAULTS = CollectionUtils.newList("classpath*:!config/*.properties", new String[] { "classpath*:!config/*/*.properties", "*.version" });

    private static final List<String> FORCED = CollectionUtils.newList("project.version", new String[] { "plugin.*", "mvc.*", "product.*", "*.requiredDbVersion", "log.name" });

    /**
     * ASYNC joins the mapped dispatcher types only when isAsyncSupported() returns true.
     */
    private EnumSet<DispatcherType> getDispatcherTypes() {
        return isAsyncSupported() ? EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.INCLUDE, DispatcherType.ASYNC) : EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD,
                DispatcherType.INCLUDE);
    }
}
