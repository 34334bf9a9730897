package cz.drabevex.mvc.dwr;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.directwebremoting.ConversionException;
import org.directwebremoting.convert.BeanConverter;
import org.directwebremoting.extend.InboundContext;
import org.directwebremoting.extend.Property;

/**
 * Bean converter whose inbound conversion skips what cannot be set: read-only properties, values that do not
 * convert and setters that throw. The rest of the bean is still filled.
 */
public class MVCBeanConverter extends BeanConverter {
    private static final Log log = LogFactory.getLog(MVCBeanConverter.class);

    private static final Object SKIP = new Object();

    @Override
    public Map<String, Property> getPropertyMapFromClass(Class<?> type, boolean readRequired, boolean writeRequired) throws ConversionException {
        Map<String, Property> properties = super.getPropertyMapFromClass(type, readRequired, false);
        if (!writeRequired) {
            return properties;
        }
        Set<String> writable = super.getPropertyMapFromClass(type, readRequired, true).keySet();
        Map<String, Property> inbound = new HashMap<String, Property>();
        for (Map.Entry<String, Property> entry : properties.entrySet()) {
            inbound.put(entry.getKey(), new SkippingProperty(entry.getValue(), writable.contains(entry.getKey())));
        }
        return inbound;
    }

    @Override
    protected Object convert(String value, Class<?> paramType, InboundContext inctx, Property property) {
        try {
            return super.convert(value, paramType, inctx, property);
        } catch (ConversionException e) {
            if (log.isDebugEnabled()) log.debug("skipped property " + property.getName() + ": " + e.getMessage());
            return SKIP;
        }
    }

    private static final class SkippingProperty implements Property {
        private final Property delegate;
        private final boolean writable;

        SkippingProperty(Property delegate, boolean writable) {
            this.delegate = delegate;
            this.writable = writable;
        }

        public String getName() {
            return delegate.getName();
        }

        public Class<?> getPropertyType() {
            return delegate.getPropertyType();
        }

        public Object getValue(Object bean) throws ConversionException {
            return delegate.getValue(bean);
        }

        public void setValue(Object bean, Object value) throws ConversionException {
            if (!writable || value == SKIP) return;
            try {
                delegate.setValue(bean, value);
            } catch (ConversionException e) {
                if (log.isDebugEnabled()) log.debug("skipped property " + getName() + ": " + e.getMessage());
            }
        }

        public Property createChild(int newParameterNumber) throws ConversionException {
            return delegate.createChild(newParameterNumber);
        }
    }
}
