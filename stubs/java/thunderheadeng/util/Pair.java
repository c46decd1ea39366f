package thunderheadeng.util;

import java.util.Objects;

/**
 * Replacement of the maker's pair, written from its callers: two values, read through the public
 * fields {@code v1} and {@code v2}, equal when both values are equal.
 */
public class Pair<A, B> {
	public final A v1;
	public final B v2;

	public Pair(A v1, B v2) {
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Pair<?, ?> other && Objects.equals(v1, other.v1) && Objects.equals(v2, other.v2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(v1, v2);
	}
}
