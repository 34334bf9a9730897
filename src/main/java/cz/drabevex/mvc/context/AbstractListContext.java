/*
 * Base of the list page contexts: it holds the active and default filters, the paging and grid
 * state, and runs the list's remote calls. doCreate sets up the session filter repository, the
 * filter service and the filters, applies request paging, sorting and layout, then loads page 0.
 * Every remote method goes through listResult, which clears messages, runs its hook and reloads
 * the page. Subclasses supply the filter service, request paging and list loading, and may
 * override paging to page through a window.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.context.core.ActionResult;
import cz.drabevex.mvc.context.core.GridInfo;
import cz.drabevex.mvc.context.core.PageInfo;
import cz.drabevex.mvc.dwr.context.DwrListFilterRepository;
import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.filters.core.ListFilterRepository;
import cz.drabevex.mvc.services.FilterService;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.annotations.RemoteMethod;

/**
 * Base of the list contexts: the active filter (kept in the session's filter repository), the default
 * filter, the paging state and the remote methods of a list page. Each remote method returns
 * the rows of the shown page as data {rows, pageInfo, gridInfo, activeFilter}.
 */
public abstract class AbstractListContext<B, F extends ListFilter, BS, FS extends FilterService> extends AbstractPageContext<B,BS>
{
	/**
	 * The active filter; it has to be set before doCreate copies it into the default filter, and
	 * it is replaced only through activateFilter.
	 */
	protected F filter;
	/**
	 * Every reset to the default works on a copy of it; sort and search property changes are
	 * written here too, so a reset keeps them.
	 */
	protected F defaultFilter;

	protected final PageInfo pageInfo = new PageInfo();
	protected final GridInfo gridInfo = new GridInfo();

	/**
	 * Filled by doLoadList; doLoadNextPage reads its size.
	 */
	protected List<B> list;

	protected FS filterService;
	protected ListFilterRepository filterRepository;

	@Override
	protected void doCreate(HttpServletRequest request, String page)
	{
		super.doCreate(request, page);

		// The repository has to exist before any filter is activated, since activateFilter saves
		// into it.
		filterRepository = DwrListFilterRepository.getInstance(request.getSession());
		// loadFilterService has to set filterService before the default filter is copied below.
		loadFilterService();

		// the default filter is the one of the first opening (or the one set from outside)
		if (defaultFilter == null)
		{
			defaultFilter = filterService.copyFilter(filter);
		}

		// A saved filter named in the request wins over the default.
		F loadedFilter = loadFilter();
		if (loadedFilter != null)
		{
			useNewFilter(loadedFilter);
		}
		else
		{
			useDefaultFilter();
		}

		// Request paging and grid state come after the filter choice, because activating a filter
		// resets paging and overwrites the grid sort.
		updatePaging();
		// setSearchProperty and setSortProperty write both filters, so these grid settings also
		// survive a later reset to the default.
		if (gridInfo.getSearchProperty() != null)
		{
			setSearchProperty(gridInfo.getSearchProperty());
		}
		if (gridInfo.getSortColumn() != null)
		{
			setSortProperty(gridInfo.getSortColumn(), gridInfo.getSortDirection());
		}

		// after the filter choice, so that a layout may replace the chosen filter
		initLayout();

		// The returned rows are not kept; the call fills list and pageInfo for the first render.
		loadPage(0);
	}

	@RemoteMethod
	public final ActionResult showPage(int page)
	{
		// The page number is read after the empty hook, so showPage(3) reloads and returns page 3
		// under the current filter.
		return listResult(() -> {}, () -> page);
	}

	@RemoteMethod
	public final ActionResult filterList(String query, String[] properties)
	{
		// Filtering restarts at page 0; the base doFilterList only resets paging.
		return listResult(() -> doFilterList(query, properties), () -> 0);
	}

	@RemoteMethod
	public final ActionResult sortList(String property, String direction)
	{
		return listResult(() -> {
			// A null direction means ascending.
			String sortDirection = direction != null ? direction : "asc";

			gridInfo.setSortColumn(property);
			gridInfo.setSortDirection(sortDirection);
			// Also written to the default filter, so cancelling the filter keeps this sort.
			setSortProperty(property, sortDirection);
			resetPaging();
		}, () -> 0);
	}

	/**
	 * rowNum counts from the first row of the whole result.
	 */
	@RemoteMethod
	public final ActionResult deleteRow(int rowNum)
	{
		// pageInfo::getPage is read after the deletion, so the same page is reloaded.
		return listResult(() -> doDeleteRow(rowNum), pageInfo::getPage);
	}

	@RemoteMethod
	public final ActionResult submitFilter()
	{
		return listResult(this::doSubmitFilter, () -> 0);
	}

	@RemoteMethod
	public final ActionResult cancelFilter()
	{
		return listResult(this::doCancelFilter, () -> 0);
	}

	@RemoteMethod
	public final ActionResult saveFilter(String filterName)
	{
		// Saving keeps the current page, since the active filter does not change.
		return listResult(() -> doSaveFilter(filterName), pageInfo::getPage);
	}

	@RemoteMethod
	public final ActionResult loadSavedFilter(Integer filterId)
	{
		return listResult(() -> doLoadFilter(filterId), () -> 0);
	}

	@RemoteMethod
	public final ActionResult deleteFilter(Integer filterId)
	{
		// The page is read after the hook: if the deleted filter was active, useDefaultFilter has
		// already reset it to 0, so page 0 is loaded.
		return listResult(() -> doDeleteFilter(filterId), pageInfo::getPage);
	}

	private List<B> loadPage(int page)
	{
		// The page check runs before the page is stored, so a negative page never reaches
		// pageInfo.
		doFilterPage(page);
		pageInfo.setPage(page);

		// initHasMorePages runs after the load so that it can use the row counts just set.
		List<B> rows = doLoadNextPage();
		initHasMorePages();

		return rows;
	}

	/**
	 * Runs the hook, then returns the rows of the page, read after the hook has run.
	 */
	private ActionResult listResult(Runnable hook, IntSupplier page)
	{
		try
		{
			// Messages of the previous call are cleared, so the result carries only this call's
			// messages.
			messages.clear();

			hook.run();

			// The rows are copied into a new ArrayList, so the result does not share the context's
			// list.
			Map<String,Object> data = CollectionUtils.newMap(
				"rows", new ArrayList<B>(loadPage(page.getAsInt())),
				"pageInfo", pageInfo,
				"gridInfo", gridInfo,
				"activeFilter", hasActiveFilter());

			return new ActionResult(data, false, preprocessMessages());
		}
		catch (Exception e)
		{
			// Any failure of the hook or of the load goes through dispatchError, and what it
			// returns is thrown.
			throw dispatchError(e);
		}
	}

	/**
	 * Back to page 0; the next load queries again.
	 */
	private void resetPaging()
	{
		pageInfo.setPage(0);
		pageInfo.setCacheOffset(0);
		pageInfo.pageOffset(-1);
		pageInfo.pageLimit(-1);
	}

	/**
	 * Makes the filter active: the grid shows its sort, paging restarts and the repository keeps it under
	 * the session key (unless the repository is disabled).
	 */
	private void activateFilter(F newFilter)
	{
		filter = newFilter;

		// The grid shows the new filter's own sort, replacing a sort chosen earlier.
		gridInfo.setSortColumn(filter.getSortProperty());
		gridInfo.setSortDirection(filter.getSortDirection());
		resetPaging();

		// Every activation overwrites the session copy under getFilterSessionKey.
		filterRepository.saveFilter(getFilterSessionKey(), filter);
	}

	/**
	 * Hook for subclasses: request, submitted and saved filters pass through here, while the
	 * default reset calls activateFilter directly.
	 */
	protected void useNewFilter(F newFilter)
	{
		activateFilter(newFilter);
	}

	protected void useDefaultFilter()
	{
		// A copy is activated, so changes to the active filter never reach the default.
		activateFilter(filterService.copyFilter(defaultFilter));
	}

	/**
	 * The saved filter named by the request parameter "<filterName>Id", if any.
	 */
	protected F loadFilter()
	{
		// A subclass with an empty filter name has no saved filters to load.
		if (StringUtils.isEmpty(getFilterName())) return null;

		Integer filterId = getBeanIdFromRequest(getFilterName());

		// Without an id in the request nothing is loaded and the default filter is used.
		return filterId != null ? filterService.getFilterById(filter, filterId) : null;
	}

	protected abstract void loadFilterService();

	/**
	 * Takes sorting and paging from the request.
	 */
	protected abstract void updatePaging();

	/**
	 * Adapts the context to contextMap "layout"; no layout changes anything by default.
	 */
	protected void initLayout()
	{
	}

	protected void doFilterPage(int page)
	{
		// Only negative pages are rejected; the base loader ignores the page number because it
		// loads the whole list.
		if (page < 0)
		{
			throw new IllegalArgumentException("Illegal page: " + page);
		}
	}

	/**
	 * The whole list, loaded again: no paging here (ListContext pages through a window of it).
	 */
	protected List<B> doLoadNextPage()
	{
		doLoadList();
		// Base paging is a single page holding every row: 42 rows give totalRows 42 and pageCount
		// 1.
		pageInfo.setTotalRows(list.size());
		initPageCount();

		return list;
	}

	/**
	 * Has to fill list, since doLoadNextPage reads its size right after.
	 */
	protected abstract void doLoadList();

	protected void initPageCount()
	{
		pageInfo.setPageCount(1);
	}

	protected void initHasMorePages()
	{
	}

	protected void doFilterList(String query, String[] properties)
	{
		// The base context ignores query and properties; a subclass that searches overrides this.
		resetPaging();
	}

	protected void doDeleteRow(int rowNum)
	{
		// Only subclasses that override this can delete rows.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " does not delete rows");
	}

	public void setSearchProperty(String property)
	{
		// Comma-separated names: "name,city" gives name and city; StringUtils.split drops empty
		// parts and returns null for a null property.
		String[] properties = StringUtils.split(property, ',');

		filter.setSearchProperties(properties);
		// Set on the default too, so resetting to the default keeps the search columns.
		defaultFilter.setSearchProperties(properties);
	}

	protected void setSortProperty(String property, String direction)
	{
		filter.setSortProperty(property);
		filter.setSortDirection(direction);

		defaultFilter.setSortProperty(property);
		defaultFilter.setSortDirection(direction);
	}

	/**
	 * Applies the filter the filter form left under "<filterSessionKey>Template", keeping the list's sort
	 * and search; the template is dropped so that the next form starts from the active filter.
	 */
	protected void doSubmitFilter()
	{
		F template = filterRepository.loadFilter(getFilterTemplateKey());

		// Without a template nothing changes and the current filter stays.
		if (template != null)
		{
			F newFilter = filterService.copyFilter(template);

			// The form's criteria come from the template, while search text, sort and order come
			// from the active list filter.
			newFilter.setSearchString(filter.getSearchString());
			newFilter.setSearchProperties(filter.getSearchProperties());
			newFilter.setSortProperty(filter.getSortProperty());
			newFilter.setSortDirection(filter.getSortDirection());
			newFilter.setOrderByClause(filter.getOrderByClause());
			// Touched before activation, as a submitted filter counts as active.
			newFilter.touch();

			useNewFilter(newFilter);

			filterRepository.removeFilter(getFilterTemplateKey());
		}
	}

	protected void doCancelFilter()
	{
		// Cancelling also drops the template, so an unsubmitted form edit does not come back.
		useDefaultFilter();

		filterRepository.removeFilter(getFilterTemplateKey());
	}

	protected void doLoadFilter(Integer filterId)
	{
		// Loading goes through useNewFilter, so a subclass override of it also sees saved filters.
		useNewFilter(filterService.getFilterById(filter, filterId));
	}

	protected void doDeleteFilter(Integer filterId)
	{
		filterService.deleteFilter(filterId);

		// Only when the deleted filter is the active one does the list fall back to the default;
		// NumberUtils.isSame compares the ids.
		if (NumberUtils.isSame(filter.getId(), filterId))
		{
			useDefaultFilter();
		}
	}

	protected void doSaveFilter(String filterName)
	{
		// Saved under getModule, the class name without "ListContext".
		filterService.saveFilter(filter, filterName, getModule());
	}

	/**
	 * A saved or submitted filter is active; the default one is not.
	 */
	protected boolean hasActiveFilter()
	{
		return filter.dirty();
	}

	protected boolean pagingOn()
	{
		return pageInfo.isPagingOn();
	}

	protected boolean multiOn()
	{
		return pageInfo.isMultiOn();
	}

	protected boolean pagingOrMultiOn()
	{
		return pagingOn() || multiOn();
	}

	/**
	 * "personFilter": the filter service is "personFilterService", a saved filter comes as "personFilterId".
	 */
	protected String getFilterName()
	{
		// Built from getBeanModule, unlike the session key, which uses getModule.
		return getBeanModule() + "Filter";
	}

	/**
	 * "PersonFilter": the key of the active filter in the repository (the module of the filter form).
	 */
	protected String getFilterSessionKey()
	{
		return getModule() + "Filter";
	}

	private String getFilterTemplateKey()
	{
		return getFilterSessionKey() + "Template";
	}

	public String getModule()
	{
		// PersonListContext gives "Person"; any other class name fails, so subclasses have to keep
		// the suffix.
		String classname = getClass().getSimpleName();
		if (classname.endsWith("ListContext"))
		{
			return classname.substring(0, classname.length() - "ListContext".length());
		}
		else
		{
			throw new IllegalStateException("Unsupported list context class name!");
		}
	}

	@Override
	public GridInfo getGridInfo()
	{
		return gridInfo;
	}
}
