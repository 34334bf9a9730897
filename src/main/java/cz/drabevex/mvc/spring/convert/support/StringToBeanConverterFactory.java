/*
 * Converter factory that turns a JSON-like string into a new instance of a BaseSimpleBean
 * subclass, with one converter per target type.
 */
package cz.drabevex.mvc.spring.convert.support;

import cz.drabevex.mvc.bean.BaseSimpleBean;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.JSONUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

/** "{id:5,labelValue:5,labelText:'Praha'}" -> a new bean of the target class; blank -> null. */
public class StringToBeanConverterFactory implements ConverterFactory<String, BaseSimpleBean> {

    @Override
    public <T extends BaseSimpleBean> Converter<String, T> getConverter(Class<T> targetType) {
        return source -> {
            // Null, empty and whitespace-only strings all give null, so no bean is created.
            if (StringUtils.isBlank(source)) {
                return null;
            }
            // The instance comes from the class's no-argument constructor, and Binder then sets
            // the properties JSONUtil parsed from the string.
            T bean = BeanUtils.instantiateClass(targetType);
            Binder.setBeanProperties(bean, JSONUtil.jsonToPropertyMap(source), null);
            return bean;
        };
    }
}
