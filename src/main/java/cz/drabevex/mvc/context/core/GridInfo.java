/*
 * A serializable holder for a grid's search property, sort column and sort direction, all null
 * until set.
 */
package cz.drabevex.mvc.context.core;

import java.io.Serializable;

public class GridInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * One shared instance, returned by the base context's getGridInfo; its setters change it for
	 * every user.
	 */
	public static final GridInfo EMPTY = new GridInfo();

	private String searchProperty;
	private String sortColumn;
	private String sortDirection;

	public String getSearchProperty()
	{
		return searchProperty;
	}

	public void setSearchProperty(String searchProperty)
	{
		this.searchProperty = searchProperty;
	}

	public String getSortColumn()
	{
		return sortColumn;
	}

	public void setSortColumn(String sortColumn)
	{
		this.sortColumn = sortColumn;
	}

	public String getSortDirection()
	{
		return sortDirection;
	}

	public void setSortDirection(String sortDirection)
	{
		this.sortDirection = sortDirection;
	}
}
