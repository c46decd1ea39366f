package thunderheadeng.util;

import java.util.function.Predicate;

/**
 * Replacement of the maker's type filter, written from its callers: accepts an object that is an
 * instance of any of the given types.
 */
public class TypeFilter<T> implements Predicate<T> {
	private final Class<?>[] d_types;

	@SafeVarargs
	public TypeFilter(Class<? extends T>... types) {
		d_types = types.clone();
	}

	@Override
	public boolean test(T obj) {
		for (Class<?> type : d_types)
			if (type.isInstance(obj))
				return true;
		return false;
	}
}
