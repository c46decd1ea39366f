package thunderheadeng.util;

import java.util.Collection;

/**
 * Replacement of the maker's identity set, written from its callers: a set whose elements are
 * compared by identity ({@code ==}).
 */
public class IdentityHashSet<T> extends LinkedIdentityHashSet<T> {
	private static final long serialVersionUID = 1L;

	public IdentityHashSet() {
	}

	public IdentityHashSet(Collection<? extends T> objs) {
		super(objs);
	}
}
