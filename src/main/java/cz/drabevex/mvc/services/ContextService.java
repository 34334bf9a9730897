package cz.drabevex.mvc.services;

/** Raw on purpose: GenericBeanContext assigns it to a BaseBeanService of its own key type. */
@SuppressWarnings("rawtypes")
public interface ContextService<B> extends BaseBeanService {
}
