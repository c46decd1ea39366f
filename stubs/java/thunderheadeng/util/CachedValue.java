package thunderheadeng.util;

import java.util.function.Supplier;

/**
 * Replacement of the maker's cached value, written from its callers: a value computed on first use
 * and kept until it is cleared.
 */
public class CachedValue<T> {
	private T d_value;
	private boolean d_valid;

	/** @return the kept value, computing it with {@code compute} if there is none */
	public synchronized T get(Supplier<T> compute) {
		if (!d_valid) {
			d_value = compute.get();
			d_valid = true;
		}
		return d_value;
	}

	/** Drops the kept value, so the next get computes it again. */
	public synchronized void clear() {
		d_value = null;
		d_valid = false;
	}
}
