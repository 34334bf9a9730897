/*
 * Keeps list filters in memory, keyed by string, behind an on/off switch. While switched off,
 * saves and removals are dropped and loads return null. Instances come only from getInstance, each
 * with its own empty map.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.filters.core.ListFilter;
import cz.drabevex.mvc.filters.core.ListFilterRepository;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.concurrent.ConcurrentMap;

/**
 * Jednoduchá repozitář pro uložení filtrů do paměti konstektu
 *
 */
public final class LocalListFilterRepository implements ListFilterRepository {

	/**
	 * A new repository starts active.
	 */
	private boolean active = true;

	private final ConcurrentMap<String, ListFilter> filters = CollectionUtils.newConcurrentMap();

	public boolean isActive() {
		return active;
	}

	@Override
	public void activate() {
		this.active = true;
	}

	@Override
	public void disable() {
		this.active = false;
	}

	@Override
	public void saveFilter(final String key, ListFilter filter) {
		if (this.active) {
			// A later save under the same key replaces the filter.
			filters.put(key, filter);
		}
	}

	@Override
	public void removeFilter(final String key) {
		if (this.active) {
			filters.remove(key);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <F extends ListFilter> F loadFilter(String key) {
		if (this.active) {
			// The cast is unchecked, so a filter of another type fails with ClassCastException
			// where the caller assigns it.
			return (F)filters.get(key);
		}
		return null;
	}

	public static ListFilterRepository getInstance() {
		// Each call returns a separate repository; nothing is shared between callers.
		return new LocalListFilterRepository();
	}

	private LocalListFilterRepository() {

	}

}
