/*
 * Copies, loads, saves and deletes list filters through a FilterInfoService that stores each
 * filter as a property map. Filters are rebuilt by instantiating the template's class and binding
 * properties with Binder. When no FilterInfoService is injected, setup installs
 * DefaultFilterInfoService, which persists nothing, so saved filters cannot be read back. setup
 * must run before any other call. Owner id and full name come from SecurityService when one is
 * wired.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.filters.core.FilterInfo;
import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.services.FilterInfoService;
import cz.drabevex.mvc.services.FilterService;
import cz.drabevex.mvc.services.SecurityService;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultFilterService implements FilterService
{
  @Autowired(required=false)
  private FilterInfoService filterInfoService;
  @Autowired(required=false)
  private SecurityService securityService;

  /**
   * Works only for filter classes that BeanUtils.instantiate can create, that is, ones with a
   * usable no-argument constructor.
   */
  public <BF extends ListFilter> BF copyFilter(BF filterTemplate)
  {
    ListFilter filter = BeanUtils.instantiate(filterTemplate.getClass());
    Binder.copyBeanProperties(filterTemplate, filter);
    return (BF)filter;
  }

  public <BF extends ListFilter> BF getFilterById(BF filterTemplate, Integer filterId)
  {
    ListFilter filter = BeanUtils.instantiate(filterTemplate.getClass());
    // Without a FilterInfo for filterId (DefaultFilterInfoService keeps none), the new filter stays
    // empty.
    FilterInfo savedFilter = filterInfoService.get(filterId);
    if (savedFilter != null && CollectionUtils.isNotEmpty(savedFilter.getPropertyMap()))
    {
        Binder.setBeanProperties(filter, savedFilter.getPropertyMap(), new String[0]);
    }
    // Id, name and owner are copied only for a positive id; for example, id 0 leaves them at the
    // new instance's values.
    if(savedFilter != null && savedFilter.getId()!=null && savedFilter.getId()>0)
    {
        filter.setId(savedFilter.getId());
        filter.setName(savedFilter.getName());
        filter.setUserID(savedFilter.getUserUniqueID());
    }
    return (BF)filter;        
  }
  
  public void deleteFilter(Integer filterId)
  {
    FilterInfo filterInfo = filterInfoService.create();
    filterInfo.setId(filterId);
    filterInfoService.delete(filterInfo);
  }
  
  public void saveFilter(ListFilter filter, String filterName, String module)
  {
    FilterInfo filterInfo = filterInfoService.loadFilter(module, filterName, userUniqueID());
    fillUserInfo(filterInfo);
    // The search properties and search string are cleared while the property map is taken, so they
    // are not stored. They are restored right after, leaving the caller's filter unchanged apart
    // from id, name and user.
    String[] sp  = filter.getSearchProperties();
    String ss = filter.getSearchString();
    filter.setSearchProperties(null);
    filter.setSearchString(null);
    filterInfo.setPropertyMap(Binder.getBeanProperties(filter));    
    filter.setSearchProperties(sp);
    filter.setSearchString(ss);
    filterInfoService.save(filterInfo);
    filter.setId(filterInfo.getId());// Ulozil se do uzivatelova prostredi, aktualizuje vazbu
    filter.setName(filterInfo.getName());    
    filter.setUserID(filterInfo.getUserUniqueID());
  }
  
  /**
   * Returns null when no SecurityService is wired, and filters are then saved without an owner.
   */
  protected String userUniqueID()
  {        
    if (securityService!=null)
    {
        return securityService.authenticatedUserUniqueID();
    }
    else
    {
        return null;
    }
  }

  /**
   * Sets the owner fields only for a non-null id; with the default userUniqueID that also means
   * securityService is present.
   */
  protected void fillUserInfo(FilterInfo filterInfo)
  {
    String userID = userUniqueID();
    if (userID!=null)
    {
      filterInfo.setUserUniqueID(userID);
      filterInfo.setUserFullname(securityService.authenticatedUserFullName());
    }
    
  }

  @PostConstruct
  public void setup()
  {
      if (filterInfoService==null)
      {
          filterInfoService = new DefaultFilterInfoService();
      }
  }
  
  
  /**
   * Storage that keeps nothing: get returns null, save and delete do nothing, loadFilters returns
   * an empty list, and loadFilter and copy build a new FilterInfo from module, name and user.
   */
  protected static class DefaultFilterInfoService implements FilterInfoService
  {

      public FilterInfo copy(FilterInfo fi)
      {
          return loadFilter(fi.getModule(), fi.getName(), fi.getUserUniqueID());
      }
      
      public FilterInfo get(Integer id)
      {
          return null;
      }

      public FilterInfo create()
      {
          return new FilterInfo();
      }

      
      public void save(FilterInfo fi)
      {
      }

      public void delete(FilterInfo fi)
      {
      }

      public List<FilterInfo> loadFilters(String module, String userID)
      {
          return Collections.<FilterInfo>emptyList();
      }

      public FilterInfo loadFilter(String module, String filterName, String userID)
      {
          FilterInfo filterInfo = new FilterInfo();
          filterInfo.setModule(module);
          filterInfo.setName(filterName);
          filterInfo.setUserUniqueID(userID);
          return filterInfo;
      }
      
  }
}
