/*
 * Bean context whose primary key is an Integer parsed from the request id. Every other hook it
 * overrides is left empty, so load validation, save validation, next and previous navigation,
 * render mode changes and initialisation after load do nothing here. Subclasses that need any of
 * these override the matching method. resolveId is the only override with behaviour: it turns a
 * non-empty id into its integer value and anything empty into 0.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.services.BaseBeanService;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Jednoduchy bean kontext s celociselnym primarnim klicem
 * 
 * @param <B> - typ beanu
 */
public class SimpleBeanContext<B extends SimpleBean> extends AbstractBeanContext<B, BaseBeanService<B, Integer>, Integer> {                
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#resolveId(String)
     */
    @Override
    protected Integer resolveId(String id) {        
        // A non-numeric id such as "12a" throws NumberFormatException from Integer.valueOf.
        if (StringUtils.isNotEmpty(id)){
            return Integer.valueOf(id);
        }
        // A null or empty id resolves to 0.
        return 0;
    }       
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#validateBeanOnLoad(cz.drabevex.mvc.messages.Messages)
     */
    @Override
    protected void validateBeanOnLoad(Messages msgs) {
    }
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#doLoadNextBean(cz.drabevex.mvc.bean.EntryBean)
     */
    @Override
    protected void doLoadNextBean(EntryBean entryBean) {        
    }
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#doLoadPrevBean(cz.drabevex.mvc.bean.EntryBean)
     */
    @Override
    protected void doLoadPrevBean(EntryBean entryBean) {            
    }
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#onChangeRenderMode(int)
     */
    @Override
    protected void onChangeRenderMode(int oldRender) {        
    }
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#validateBean(cz.drabevex.mvc.messages.Messages)
     */
    @Override
    protected void validateBean(Messages msgs) {        
    }
    
    /**
     * @see cz.drabevex.mvc.context.AbstractBeanContext#initBeanAfterLoad(javax.servlet.http.HttpServletRequest)
     */
    @Override
    protected void initBeanAfterLoad(HttpServletRequest request) {
    }
}
