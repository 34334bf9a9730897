/*
 * List context that loads the whole list from a SimpleListService with no conditions. Filter
 * submit, cancel, load, delete and save, and paging updates, do nothing here; there is never an
 * active filter and the filter name is empty.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.filters.SimpleListFilter;
import cz.drabevex.mvc.services.SimpleListService;

public class SimpleListContext<B> extends AbstractListContext<B, SimpleListFilter, SimpleListService<B>, DefaultFilterService> {

	@Override
	protected void doLoadList() {
		// The service is called without a filter or limits, so the entire list is loaded.
		this.list = this.beanService.list();
	}

	/**
	 * Konstruktor
	 */
	public SimpleListContext() {
		this.filter = new SimpleListFilter();
	}

	@Override
	protected void doSubmitFilter() {

	}

	@Override
	protected void doCancelFilter() {

	}

	@Override
	protected void doLoadFilter(Integer filterId) {

	}

	@Override
	protected void doDeleteFilter(Integer filterId) {

	}

	@Override
	protected void doSaveFilter(String filterName) {

	}

	@Override
	protected boolean hasActiveFilter() {
		return false;
	}

	@Override
	protected String getFilterName() {
		return "";
	}

	@Override
	protected void loadFilterService() {

		// A new DefaultFilterService is created directly rather than looked up among application
		// beans.
		this.filterService = new DefaultFilterService();
	}

	@Override
	protected void updatePaging() {

	}

}
