/*
 * Lists beans from a BeanService by turning the current filter into an example object and loading
 * a window of several pages at once, then serving single pages out of that loaded list. The window
 * is kept in pageInfo as cacheOffset and cacheSize, both in pages: doFilterPage moves the window
 * to cover the requested page, and doLoadNextPage reloads through doLoadList only when the window
 * differs from what was last loaded. Search and sort settings are written to both filter and
 * defaultFilter, with searchMapping and columnMapping translating the names the view sends.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.dwr.util.DwrUtil;
import cz.drabevex.mvc.dwr.util.MVCPageUtil;
import cz.drabevex.mvc.filters.ExampleListFilter;
import cz.drabevex.mvc.services.BeanService;
import cz.drabevex.mvc.services.CountAwareListService;
import cz.drabevex.mvc.services.FilterService;
import cz.drabevex.mvc.servlet.RequestUtils;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.ColumnUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ListContext<B extends SimpleBean, BE extends ExampleBean> extends AbstractListContext<B, ExampleListFilter<BE>, BeanService<B, BE>, FilterService> {

	protected Map<String, String> columnMapping = Collections.emptyMap();

	protected Map<String, String> searchMapping = Collections.emptyMap();

	private boolean showSuccessMessages = true;

	public ListContext() {
		// Defaults are paging on, 40 rows per page and a window of 5 pages that may grow to 10, so
		// one load asks for 5 * 40 + 1 = 201 rows.
		this.filter = new ExampleListFilter<BE>();
		this.pageInfo.setPagingOn(true);
		this.pageInfo.setPageSize(40);
		this.pageInfo.setCacheSize(5);
		this.pageInfo.setCacheLimit(10);
	}

	@Override
	protected void loadFilterService() {
		// A bean named after the filter plus "Service" takes precedence; otherwise the
		// DefaultFilterService bean is looked up by type.
		String filterServiceName = getFilterName() + "Service";
		if (wac.containsBean(filterServiceName)) {
			this.filterService = wac.getBean(filterServiceName, FilterService.class);
		}
		else {
			this.filterService = wac.getBean(DefaultFilterService.class);
		}
	}

	@Override
	protected void updatePaging() {
		try {
			String module = getModule();
			// Sorting comes from the request parameters "<module>_column" and
			// "<module>_direction", with direction defaulting to "asc"; the sort column also
			// becomes the search property. Nothing changes when the column parameter is missing.
			String sortColumn = RequestUtils.getStringParam(this.requestParameters, module + "_column");
			if (sortColumn != null) {
				String sortDirection = RequestUtils.getStringParam(this.requestParameters, module + "_direction");
				if (sortDirection == null) {
					sortDirection = "asc";
				}
				this.gridInfo.setSearchProperty(sortColumn);
				this.gridInfo.setSortColumn(sortColumn);
				this.gridInfo.setSortDirection(sortDirection);
			}
		}
		catch (Exception e) {
			// Any failure is passed to dispatchError and the exception it returns is thrown.
			throw dispatchError(e);
		}
	}

	@Override
	protected void doFilterPage(int page) {
		super.doFilterPage(page);
		// Rejects a page lying at or past the page count measured from the window start, but only
		// while the page count is above the window size and below the cache limit.
		if ((page - this.pageInfo.getCacheOffset() >= this.pageInfo.getPageCount()) && (this.pageInfo.getPageCount() > this.pageInfo.getCacheSize()) && (this.pageInfo.getPageCount() < this.pageInfo.getCacheLimit())) {
			throw new IllegalStateException("Illegal access to nonexistent page!");
		}
		// Moves the window forward until the page fits. Outside multi mode the window is first
		// widened to cacheLimit pages when that is enough: offset 0, size 5, limit 10 and page 7
		// gives 7 >= 5 and 7 < 10, so the size becomes 10 and the offset stays 0.
		while (page - this.pageInfo.getCacheOffset() >= this.pageInfo.getCacheSize()) {
			if (!multiOn() && (page - this.pageInfo.getCacheOffset() < this.pageInfo.getCacheLimit())) {
				this.pageInfo.setCacheSize(this.pageInfo.getCacheLimit());
			} else {
				this.pageInfo.incCacheOffset();
			}
		}
		// Moves the window back while the page lies before its start.
		while (page - this.pageInfo.getCacheOffset() < 0) {
			this.pageInfo.decCacheOffset();
		}
	}

	@Override
	protected List<B> doLoadNextPage() {
		// pageOffset and pageLimit record the window used by the last doLoadList, so an unchanged
		// window reuses the loaded list.
		if ((this.pageInfo.pageOffset() != this.pageInfo.getCacheOffset()) || (this.pageInfo.pageLimit() != this.pageInfo.getCacheSize())) {
			doLoadList();
		}
		initPageCount();

		// strankovani
		int position = this.pageInfo.position();
		// In multi mode a position past the loaded pages yields an empty page instead of a slice.
		if (multiOn() && (position >= this.pageInfo.getPageCount())) {
			return Collections.emptyList();
		}
		// When the list has shrunk, the position and the page number are pulled back by the same
		// amount: page count 3 and position 4 give diff 2, so position 2 is shown.
		if (pagingOn() && (position > 0) && (position >= this.pageInfo.getPageCount())) {
			// pri vice strankach, muze pocet zaznamu klesnout.. potrebujeme to kompenzovat
			int diff = position - this.pageInfo.getPageCount() + 1;
			position = Math.max(0, position - diff);
			this.pageInfo.setPage(Math.max(0, this.pageInfo.getPage() - diff));
		}
		// Cuts one page out of the loaded list, clamped at its end: position 2, page size 40 and
		// 95 rows give rows 80 to 95.
		return this.list.subList(position * this.pageInfo.getPageSize(), Math.min((position + 1) * this.pageInfo.getPageSize(), this.list.size()));
	}

	@Override
	protected void initHasMorePages() {
		if (pagingOn()) {
			// doLoadList asks for one row past the window, so a list longer than cacheSize *
			// pageSize means more rows exist: 201 rows against 5 * 40 = 200 sets hasMore.
			this.pageInfo.setHasMore((this.pageInfo.getCacheSize() * this.pageInfo.getPageSize()) < this.list.size());
		}
		else if (multiOn()) {
			// In multi mode there is also more when a further page already sits in the loaded
			// window.
			this.pageInfo.setHasMore((this.pageInfo.position() + 1 < this.pageInfo.getPageCount()) || (this.pageInfo.getCacheSize() * this.pageInfo.getPageSize()) < this.list.size());
		}
	}

	@Override
	protected void initPageCount() {
		if (pagingOrMultiOn()) {
			// Counts pages in the loaded rows, capped at the window and rounded up: 95 rows at 40
			// per page give 3 pages, while 201 rows are capped at 200 and give 5, so the extra row
			// is never shown.
			int cacheRecords = this.pageInfo.getCacheSize() * this.pageInfo.getPageSize();
			int count = Math.min(cacheRecords, this.list.size());
			int pageCount = count / this.pageInfo.getPageSize();
			if (count > pageCount * this.pageInfo.getPageSize()) {
				this.pageInfo.setPageCount(pageCount + 1);
			}
			else {
				this.pageInfo.setPageCount(pageCount);
			}
		}
	}

	@Override
	protected void initLayout() {
		// The popupList layout skips filtering and only applies the default filter.
		String layout = (String)this.contextMap.get("layout");
		if ((layout != null) && "popupList".equals(layout)) {
			// v popupList nevolame filtr, pouze nastavime vychozi
			pushDefaultFilter();
		}
	}

	@Override
	protected void useNewFilter(ExampleListFilter<BE> newFilter) {
		super.useNewFilter(newFilter);
		// Inside a DWR call, the client view is also told the current sort column and direction so
		// the grid shows the sort of the filter just applied.
		if (DwrUtil.inDwrCall()) {
			DwrUtil.withCurrentSession(new MVCPageUtil.AddViewCallTask(this,"sortColumn",new Object[]{this.gridInfo.getSortColumn(),this.gridInfo.getSortDirection()}));
		}
	}

	@Override
	protected void useDefaultFilter() {
		super.useDefaultFilter();
		if (DwrUtil.inDwrCall()) {
			DwrUtil.withCurrentSession(new MVCPageUtil.AddViewCallTask(this,"sortColumn",new Object[]{this.gridInfo.getSortColumn(),this.gridInfo.getSortDirection()}));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doLoadList() {
		// initializeFilter runs before filter.fillExampleBean, so values from the filter are
		// applied after those set by the hook. With window offset 2 and 40 rows per page the
		// example gets offset 80 and limit 201.
		BE example = this.beanService.createExample();
		initializeFilter(example);
		if (pagingOrMultiOn() && (this.pageInfo.getCacheSize() != 0)) {
			example.setLimit(this.pageInfo.getCacheSize() * this.pageInfo.getPageSize() + 1);
			example.setOffset(this.pageInfo.getCacheOffset() * this.pageInfo.getPageSize());
		}

		this.filter.fillExampleBean(example);

		if (this.beanService instanceof CountAwareListService<?, ?>) {
			this.pageInfo.setTotalRows(((CountAwareListService<B, BE>)this.beanService).count(example));
		}
		else {
			// Services that cannot count leave total rows at -1.
			this.pageInfo.setTotalRows(-1);
		}

		this.list = this.beanService.list(example);
		if (pagingOrMultiOn() && (this.pageInfo.getCacheSize() != 0)) {
			// Records the window just loaded, which doLoadNextPage compares against the requested
			// one.
			this.pageInfo.pageOffset(this.pageInfo.getCacheOffset());
			this.pageInfo.pageLimit(this.pageInfo.getCacheSize());
		}
		this.list = preprocessResult(this.list);
	}

	/**
	 * Hook applied to every freshly loaded list; the default returns it unchanged.
	 */
	protected List<B> preprocessResult(List<B> result) {
		return result;
	}

	/**
	 * Hook for setting fixed conditions on the example; the default sets none.
	 */
	protected void initializeFilter(BE example) {

	}

	@Override
	protected void doFilterList(String query, String[] properties) {
		// "name:abc" searches "abc" in name; "code=5" keeps the sign and searches "=5" in code; a
		// query starting with '=' or holding neither sign searches the whole query over the given
		// properties. A colon wins even when '=' comes earlier.
		int colonIndex = query.indexOf(':');
		int equalsIndex = query.indexOf('=');
		if (colonIndex != -1) {
			this.filter.setSearchString(query.substring(colonIndex + 1));
			initSearchProperty(query.substring(0, colonIndex));
		}
		else if (equalsIndex > 0) {
			// hledany retezec zacina rovnitkem
			this.filter.setSearchString(query.substring(equalsIndex));
			initSearchProperty(query.substring(0, equalsIndex));
		}
		else {
			this.filter.setSearchString(query);
			initSearchProperties(properties);
		}
		super.doFilterList(query, properties);
	}

	private void initSearchProperties(String[] properties) {
		// Empty or null properties clear the search properties on both filters.
		if (ArrayUtils.isNotEmpty(properties)) {
			String[] props = buildProperties(properties);
			this.filter.setSearchProperties(props);
			this.defaultFilter.setSearchProperties(props);
		}
		else {
			this.filter.setSearchProperties(null);
			this.defaultFilter.setSearchProperties(null);
		}
	}

	private void initSearchProperty(String property) {
		String[] props;
		// A mapped name expands to its comma-separated list; an unmapped value is itself split on
		// commas, so "a,b" gives "a" and "b".
		if (this.searchMapping.containsKey(property)) {
			props = StringUtils.split(this.searchMapping.get(property), ',');
		}
		else {
			props = StringUtils.split(property, ',');
		}
		this.filter.setSearchProperties(props);
		this.defaultFilter.setSearchProperties(props);
	}

	/**
	 * Expands mapped names and drops blanks: with name mapped to "first,last", the input name, ""
	 * and city gives first, last and city.
	 */
	private String[] buildProperties(String[] properties) {
		List<String> propertyList = CollectionUtils.newList();
		for (int i = 0; i < properties.length; i++) {
			if (this.searchMapping.containsKey(properties[i])) {
				for(String p: this.searchMapping.get(properties[i]).split(",")){
					if (StringUtils.isNotBlank(p))
						propertyList.add(p);
				}
			}
			else if(StringUtils.isNotBlank(properties[i])){
				propertyList.add(properties[i]);
			}
		}
		return propertyList.toArray(new String[propertyList.size()]);
	}

	@Override
	protected void doDeleteRow(int rowNum) {
		// rowNum counts from the start of the whole result, so the window start is subtracted: row
		// 85 with window offset 2 and 40 rows per page is index 5 in the loaded list.
		int index = rowNum - this.pageInfo.getCacheOffset() * this.pageInfo.getPageSize();
		// The row leaves the loaded list before the service delete runs.
		B bean = this.list.remove(index);
		if (bean != null) {

			invokeDeleteMethod(bean);

			this.pageInfo.setTotalRows(this.pageInfo.getTotalRows() - 1);
			if (showSuccessMessages) {
				addDeleteSuccessMessage();
				showMessages();
			}
		}
	}

	/**
	 * Subclasses may override to delete differently; the default calls the bean service.
	 */
	public void invokeDeleteMethod(B bean){
		this.beanService.delete(bean);
	}

	@Override
	public void setSearchProperty(String property) {
		initSearchProperty(property);
	}

	/*
	 * (non-Javadoc)
	 * @see cz.drabevex.mvc.context.AbstractListContext#setSortProperty(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	protected void setSortProperty(String property, String direction) {
		String columns;

		// A column mapping wins; otherwise ColumnUtils derives the column name from the property.
		if (this.columnMapping.containsKey(property)) {
			columns = this.columnMapping.get(property);
		}
		else {
			columns = ColumnUtils.getColumnNameForProperty(property);
		}

		String orderByClause = ColumnUtils.toOrderByClause(columns, direction);

		this.filter.setSortProperty(property);
		this.filter.setSortDirection(direction);
		this.filter.setOrderByClause(orderByClause);

		// The default filter gets the same sort so that returning to it keeps the user's ordering.
		this.defaultFilter.setSortProperty(property);
		this.defaultFilter.setSortDirection(direction);
		this.defaultFilter.setOrderByClause(orderByClause);
	}

	public void setDefaultFilter(ExampleListFilter<BE> filter){
		this.defaultFilter = filter;
	}

	protected void pushDefaultFilter() {
		// While the default filter is applied the repository is switched off;
		// LocalListFilterRepository then ignores saves, removals and loads.
		this.filterRepository.disable();
		useDefaultFilter();
		this.filterRepository.activate();
	}

	@Override
	protected ExampleListFilter<BE> loadFilter() {
		ExampleListFilter<BE> loadedFilter = super.loadFilter();
		if (loadedFilter != null){
			return loadedFilter;
		}
		// Falls back to the filter kept in the repository under this context's session key.
		return this.filterRepository.loadFilter(getFilterSessionKey());
	}

	/**
	 * @return the columnMapping
	 */
	public Map<String, String> getColumnMapping() {
		return this.columnMapping;
	}

	/**
	 * @param columnMapping
	 *            the columnMapping to set
	 */
	public void setColumnMapping(Map<String, String> columnMapping) {
		this.columnMapping = columnMapping;
	}

	/**
	 * @return the searchMapping
	 */
	public Map<String, String> getSearchMapping() {
		return this.searchMapping;
	}

	/**
	 * @param searchMapping
	 *            the searchMapping to set
	 */
	public void setSearchMapping(Map<String, String> searchMapping) {
		this.searchMapping = searchMapping;
	}

    public boolean isShowSuccessMessages() {
        return showSuccessMessages;
    }

    public void setShowSuccessMessages(boolean showSuccessMessage) {
        this.showSuccessMessages = showSuccessMessage;
    }
}
