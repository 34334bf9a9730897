/*
 * Factory bean that produces the context's conversion service, with the autowired String-to-bean
 * converter factory added.
 */
package cz.drabevex.mvc.spring.convert.support;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ConversionServiceFactoryBean;

/** The default conversion service plus String -> bean conversion. */
public class MvcConversionServiceFactoryBean extends ConversionServiceFactoryBean {
    @Autowired
    private StringToBeanConverterFactory stringToBeanConverterFactory;

    @Override
    public void afterPropertiesSet() {
        // Converters must be set before super.afterPropertiesSet, which builds the service from
        // them; this call replaces any converters configured earlier.
        setConverters(Collections.singleton(stringToBeanConverterFactory));
        super.afterPropertiesSet();
    }
}
