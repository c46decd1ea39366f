package thunderheadeng.util;

import java.lang.ref.SoftReference;
import java.util.function.Supplier;

/**
 * Replacement of the maker's soft cached value, written from its callers: a value computed on first
 * use and kept through a soft reference, so the garbage collector may drop it when memory runs
 * short; it is then computed again. A clone starts empty.
 */
public class SoftCachedValue<T> implements Cloneable {
	private SoftReference<T> d_ref;

	/** @return the kept value, computing it with {@code compute} if there is none */
	public synchronized T get(Supplier<T> compute) {
		T value = d_ref == null ? null : d_ref.get();
		if (value == null) {
			value = compute.get();
			d_ref = new SoftReference<>(value);
		}
		return value;
	}

	/** Drops the kept value, so the next get computes it again. */
	public synchronized void clear() {
		d_ref = null;
	}

	/** @return a new, empty cache */
	@Override
	@SuppressWarnings("unchecked")
	public SoftCachedValue<T> clone() {
		try {
			final SoftCachedValue<T> result = (SoftCachedValue<T>) super.clone();
			result.d_ref = null;
			return result;
		}
		catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
