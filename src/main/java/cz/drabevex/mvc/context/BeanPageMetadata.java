/*
 * Holds a fixed snapshot of another PageMetadata. The constructor reads each value once, and the
 * getters return those stored references, so later changes in what the source's getters return are
 * not seen here. The maps are held by reference. Grid info does not come from the source.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.context.core.FormInfo;
import cz.drabevex.mvc.context.core.GridInfo;

import java.util.Map;

/**
 * 
 * Tato trida v sobe uchovava metadata o strance s editaci beanu
 */
class BeanPageMetadata implements PageMetadata
{
  private final Map<String, String[]> parameters;
  private final Map<String, Object> map;
  private final String module;
  private final String model;
  private final String page;
  private final Class<?> beanType;
  private final FormInfo form;
  
  public BeanPageMetadata(PageMetadata md)
  {
    this.parameters = md.getRequestParameters();
    this.map = md.getContextMap();
    this.module = md.getModule();
    this.model = md.getModelName();
    this.page = md.getPageName();
    this.beanType = md.getBeanType();
    this.form = md.getFormInfo();
  }
 
  public Map<String, String[]> getRequestParameters()
  {
    return parameters;
  }

  public Map<String, Object> getContextMap()
  {
    return map;
  }

  public String getModule()
  {
    return module;
  }

  public String getModelName()
  {
    return model;
  }

  public String getPageName()
  {
    return page;
  }

  public Class<?> getBeanType()
  {
    return beanType;
  }

  public FormInfo getFormInfo()
  {
    return form;
  }

  /**
   * An edit page carries no grid, so this is always GridInfo.EMPTY, whatever the source metadata
   * held.
   */
  public GridInfo getGridInfo()
  {
    return GridInfo.EMPTY;
  }
}
