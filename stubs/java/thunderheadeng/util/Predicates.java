package thunderheadeng.util;

import java.util.function.Predicate;

/**
 * Replacement of the maker's predicate helpers, written from their callers.
 */
public class Predicates {
	private Predicates() {
	}

	/** @return a predicate that accepts everything */
	public static <T> Predicate<T> alwaysTrue() {
		return obj -> true;
	}
}
