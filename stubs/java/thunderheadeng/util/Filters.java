package thunderheadeng.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Replacement of the maker's filter helpers, written from their callers: predicates that accept or
 * reject a fixed set of values (event ids, quantities, objects). Values are compared with
 * {@code equals}.
 */
public class Filters {
	private Filters() {
	}

	/** @return a predicate true for a value that is one of the given values */
	@SafeVarargs
	public static <T> Predicate<T> accept(T... values) {
		final List<T> list = Arrays.asList(values);
		return list::contains;
	}

	/** @return a predicate true for a value that is none of the given values */
	@SafeVarargs
	public static <T> Predicate<T> reject(T... values) {
		final List<T> list = Arrays.asList(values);
		return value -> !list.contains(value);
	}

	/** @return a predicate true for a value that the given collection does not contain (a live test) */
	public static <T> Predicate<T> reject(Collection<? extends T> values) {
		return value -> !values.contains(value);
	}
}
