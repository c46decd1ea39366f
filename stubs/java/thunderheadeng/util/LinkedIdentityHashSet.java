package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Replacement of the maker's linked identity set, written from its callers: a set whose elements
 * are compared by identity ({@code ==}), iterated in insertion order. A null element is allowed.
 */
public class LinkedIdentityHashSet<T> extends AbstractSet<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Set<T> d_set = Collections.newSetFromMap(new LinkedIdentityHashMap<>());

	public LinkedIdentityHashSet() {
	}

	public LinkedIdentityHashSet(Collection<? extends T> objs) {
		d_set.addAll(objs);
	}

	@Override
	public int size() {
		return d_set.size();
	}

	@Override
	public boolean contains(Object obj) {
		return d_set.contains(obj);
	}

	@Override
	public boolean add(T obj) {
		return d_set.add(obj);
	}

	@Override
	public boolean remove(Object obj) {
		return d_set.remove(obj);
	}

	@Override
	public void clear() {
		d_set.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return d_set.iterator();
	}
}
