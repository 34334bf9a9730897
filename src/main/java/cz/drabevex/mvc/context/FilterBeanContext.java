/*
 * Context whose bean is a list filter kept in a per-HTTP-session filter repository. doCreate binds
 * the repository and copies a filter stored under the module name into the new bean. After
 * creation or a load, the bean is saved under <module>Template. The bean service is looked up by a
 * name built from the module.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.dwr.context.DwrListFilterRepository;
import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.filters.core.ListFilterRepository;
import cz.drabevex.mvc.services.BaseBeanService;

import javax.servlet.http.HttpServletRequest;

public class FilterBeanContext<B extends ListFilter> extends SimpleBeanContext<B> 
{
  
  /**
   * Needs filterRepository to be set, which doCreate does first. A stored filter overwrites the
   * defaults set by initFilterBean.
   */
  @Override
  protected void loadBeanWithoutId(HttpServletRequest request)
  {
    bean = beanService.create();
    initFilterBean();
    ListFilter filter = filterRepository.loadFilter(getModule());
    if (filter != null)
    {
      Binder.copyBeanProperties(filter, bean);
    }
  }
  
  protected void initFilterBean()
  {
  }
  
  @Override
  protected void doCreate(HttpServletRequest request, String page)
  {
    initFilterRepository(request);
    super.doCreate(request, page);
    initFilterBean();
    ListFilter filter = filterRepository.loadFilter(getModule());
    if (filter != null)
    {
      Binder.copyBeanProperties(filter, bean);
    }
    filterRepository.saveFilter(getModule() + "Template", bean);
  }
  
  /**
   * Binds the repository only once; a value already set by a subclass or an earlier call is kept.
   */
  protected void initFilterRepository(HttpServletRequest request)
  {
    if (filterRepository == null)
    {
      filterRepository = DwrListFilterRepository.getInstance(request.getSession());
    }
  }
  
  @Override
  protected void initBeanAfterLoad(HttpServletRequest request)
  {
    super.initBeanAfterLoad(request);
    filterRepository.saveFilter(getModule() + "Template", bean);
  }
  
  @Override
  public void afterPropertiesSet()
  {
    super.afterPropertiesSet();
    // Looked up after super.afterPropertiesSet, so this service replaces any set there and is the
    // one used.
    beanService = wac.getBean(toServiceName(getModule()), BaseBeanService.class);
  }
  
  @Override
  protected void createBeanFromId(Integer id)
  {
    bean = beanService.get(id);
  }
  
  protected ListFilterRepository filterRepository;
}
