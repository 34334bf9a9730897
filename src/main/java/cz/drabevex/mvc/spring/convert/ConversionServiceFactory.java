/*
 * Bridges the Spring-managed conversion service to static callers. The instance created in the
 * context receives the service through setter injection and stores it in a static field, which
 * getConversionService reads.
 */
package cz.drabevex.mvc.spring.convert;

import cz.drabevex.mvc.spring.convert.support.StringToBeanConverterFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;

/** Holds the context's conversion service for static code (Binder). */
public class ConversionServiceFactory {
    private static final DefaultConversionService FALLBACK = new DefaultConversionService();
    /**
     * Declared volatile so a service injected during context startup is visible to other threads;
     * when several instances exist, the last injection wins.
     */
    private static volatile ConversionService conversionService;

    static {
        // The fallback is not built by the context, so it registers the String-to-bean factory
        // itself.
        FALLBACK.addConverterFactory(new StringToBeanConverterFactory());
    }

    @Autowired
    public void setConversionService(ConversionService conversionService) {
        ConversionServiceFactory.conversionService = conversionService;
    }

    /** The context's service; outside a context a default one that also converts Strings to beans. */
    public static ConversionService getConversionService() {
        // Reading the field once keeps the null check and the returned value consistent.
        ConversionService service = conversionService;
        return service != null ? service : FALLBACK;
    }
}
