package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.services.BaseBeanService;
import cz.drabevex.mvc.services.BaseEditService;
import cz.drabevex.mvc.services.ContextService;
import cz.drabevex.mvc.util.JavaBeansUtil;

import java.io.Serializable;

/**
 * Generická bean kontextu, do servisy pro bean kontextu
 * přidává podporu ukládání a mazání
 *
 * @param <B>
 *            typ objektu
 * @param <PK>
 *            typ primárního klíče
 */
public abstract class GenericBeanContext<B extends SimpleBean, PK extends Comparable<PK> & Serializable> extends AbstractBeanContext<B, BaseBeanService<B, PK>, PK> {

    @SuppressWarnings("unchecked")
    @Override
    public void invokeSaveMethod() {
        // The save only happens when the service is a BaseEditService. With a read-only
        // BaseBeanService this method does nothing.
        if (beanService instanceof BaseEditService<?, ?>) {
            ((BaseEditService<B, PK>)beanService).save(bean);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void invokeDeleteMethod() {
        // The delete only happens when the service is a BaseEditService. Otherwise nothing is
        // deleted.
        if (beanService instanceof BaseEditService<?, ?>) {
            ((BaseEditService<B, PK>)beanService).delete(bean);
        }
    }

    /**
     * Pokud existuje servisa pojmenovaná podle modulu, použije ji jako servisu kontextu.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void afterPropertiesSet() {
        // The parent runs first, so a service found below replaces whatever the parent assigned.
        super.afterPropertiesSet();
        String serviceName = JavaBeansUtil.getFirstLowercaseName(getModule()) + "Service";
        // The existing beanService is kept when no bean with the derived name exists.
        if (wac.containsBean(serviceName)) {
            this.beanService = (ContextService<B>)wac.getBean(serviceName, BaseBeanService.class);
        }
    }

}
