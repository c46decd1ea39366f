package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the maker's linked identity map, written from its callers: a map whose keys are
 * compared by identity ({@code ==}), iterated in insertion order. Null keys are allowed.
 */
public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A key wrapper that is equal only to a wrapper of the same object. */
	private record Key(Object ref) implements Serializable {
		@Override
		public boolean equals(Object obj) {
			return obj instanceof Key other && other.ref == ref;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(ref);
		}
	}

	private final LinkedHashMap<Key, V> d_map = new LinkedHashMap<>();

	@Override
	public int size() {
		return d_map.size();
	}

	@Override
	public boolean containsKey(Object key) {
		return d_map.containsKey(new Key(key));
	}

	@Override
	public V get(Object key) {
		return d_map.get(new Key(key));
	}

	@Override
	public V put(K key, V value) {
		return d_map.put(new Key(key), value);
	}

	@Override
	public V remove(Object key) {
		return d_map.remove(new Key(key));
	}

	@Override
	public void clear() {
		d_map.clear();
	}

	/** The keys, also compared by identity. */
	@Override
	public Set<K> keySet() {
		return new AbstractSet<>() {
			@Override
			public int size() {
				return d_map.size();
			}

			@Override
			public boolean contains(Object key) {
				return containsKey(key);
			}

			@Override
			public boolean remove(Object key) {
				if (!containsKey(key))
					return false;
				LinkedIdentityHashMap.this.remove(key);
				return true;
			}

			@Override
			public Iterator<K> iterator() {
				final Iterator<Map.Entry<K, V>> it = entrySet().iterator();
				return new Iterator<>() {
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public K next() {
						return it.next().getKey();
					}

					@Override
					public void remove() {
						it.remove();
					}
				};
			}
		};
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<>() {
			@Override
			public int size() {
				return d_map.size();
			}

			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<Key, V>> it = d_map.entrySet().iterator();
				return new Iterator<>() {
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					@SuppressWarnings("unchecked")
					public Map.Entry<K, V> next() {
						final Map.Entry<Key, V> entry = it.next();
						// setValue writes through to the map.
						return new SimpleEntry<>((K) entry.getKey().ref, entry.getValue()) {
							@Override
							public V setValue(V value) {
								entry.setValue(value);
								return super.setValue(value);
							}
						};
					}

					@Override
					public void remove() {
						it.remove();
					}
				};
			}
		};
	}
}
