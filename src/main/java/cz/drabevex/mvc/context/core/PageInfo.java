/*
 * Mutable, serializable paging state with no checks of its own. Setters store any value, and the
 * offset steppers move by one without bounds, so callers keep the page, the cache window and the
 * loaded window consistent.
 */
package cz.drabevex.mvc.context.core;

import java.io.Serializable;

/**
 * Paging state of a list: the shown page, the cached window of pages (cacheOffset, cacheSize) and the
 * window the last query loaded (pageOffset, pageLimit; -1 until the first load).
 */
public class PageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int page;
	/**
	 * Pages hold 40 rows until setPageSize changes it.
	 */
	private int pageSize = 40;
	private int pageCount;
	private int cacheSize;
	private int cacheOffset;
	private int cacheLimit;
	private int totalRows;
	private boolean hasMore;
	private boolean pagingOn;
	private boolean multiOn;

	/**
	 * The value -1 marks that no query has loaded yet; pageOffset() and pageLimit() return these
	 * fields.
	 */
	private int loadedOffset = -1;
	private int loadedLimit = -1;

	/**
	 * The page's index within the cached window.
	 */
	public int position()
	{
		// For example, page 7 with cacheOffset 5 gives position 2; a page before the window gives
		// a negative value.
		return page - cacheOffset;
	}

	public int pageOffset()
	{
		return loadedOffset;
	}

	public void pageOffset(int offset)
	{
		this.loadedOffset = offset;
	}

	public int pageLimit()
	{
		return loadedLimit;
	}

	public void pageLimit(int limit)
	{
		this.loadedLimit = limit;
	}

	public void incCacheOffset()
	{
		// Shifts the cached window by one page; no bound is checked, so decCacheOffset can take it
		// below zero.
		cacheOffset++;
	}

	public void decCacheOffset()
	{
		cacheOffset--;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public int getCacheSize()
	{
		return cacheSize;
	}

	public void setCacheSize(int cacheSize)
	{
		this.cacheSize = cacheSize;
	}

	public int getCacheOffset()
	{
		return cacheOffset;
	}

	public void setCacheOffset(int cacheOffset)
	{
		this.cacheOffset = cacheOffset;
	}

	public int getCacheLimit()
	{
		return cacheLimit;
	}

	public void setCacheLimit(int cacheLimit)
	{
		this.cacheLimit = cacheLimit;
	}

	public int getTotalRows()
	{
		return totalRows;
	}

	public void setTotalRows(int totalRows)
	{
		this.totalRows = totalRows;
	}

	public boolean isHasMore()
	{
		return hasMore;
	}

	public void setHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
	}

	public boolean isPagingOn()
	{
		return pagingOn;
	}

	public void setPagingOn(boolean pagingOn)
	{
		this.pagingOn = pagingOn;
	}

	public boolean isMultiOn()
	{
		return multiOn;
	}

	public void setMultiOn(boolean multiOn)
	{
		this.multiOn = multiOn;
	}
}
