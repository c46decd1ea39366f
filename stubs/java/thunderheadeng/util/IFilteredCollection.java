package thunderheadeng.util;

import java.util.Set;

/**
 * Replacement of the maker's filtered collection, written from its callers: a live, read-only view
 * of the elements of a source collection that pass a filter. Size, iteration and membership are
 * worked out from the source each time they are asked.
 */
public interface IFilteredCollection<T> extends Set<T> {
	/** @return whether every element of the source passes the filter (nothing is filtered out) */
	boolean isExclusive();
}
