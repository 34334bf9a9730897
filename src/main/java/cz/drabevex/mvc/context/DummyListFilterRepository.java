/*
 * Single-instance ListFilterRepository that keeps nothing. It always reports itself active,
 * ignores activate, disable, save and remove, and loadFilter always returns null. getInstance
 * hands out the one shared instance.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.filters.core.ListFilterRepository;

public final class DummyListFilterRepository implements ListFilterRepository
{
  public boolean isActive()
  {
    return true;
  }
  
  public void activate()
  {
  }

  public void disable()
  {
  }

  public void saveFilter(String name, ListFilter filter)
  {
  }

  public void removeFilter(String name)
  {
  }

  public <F extends ListFilter> F loadFilter(String name)
  {
    return null;
  }

  public static ListFilterRepository getInstance()
  {
    return INSTANCE;
  }
  
  private DummyListFilterRepository()
  {
  }
  
  private static final DummyListFilterRepository INSTANCE = new DummyListFilterRepository();
}
