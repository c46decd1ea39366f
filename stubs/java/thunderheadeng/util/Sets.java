package thunderheadeng.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Replacement of the maker's set helpers, written from their callers.
 */
public class Sets {
	private Sets() {
	}

	/** @return a new HashSet of the given values */
	@SafeVarargs
	public static <T> HashSet<T> fromArrayHS(T... values) {
		return new HashSet<>(Arrays.asList(values));
	}
}
