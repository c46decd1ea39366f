package thunderheadeng.geometry.search;

/**
 * Replacement of the maker's search test, written from its callers: decides whether an item (for
 * picking, an {@code AABox} of a candidate) lies in the searched region.
 */
@FunctionalInterface
public interface ITest<T> {
	/** @return whether {@code item} passes */
	boolean test(T item);
}
