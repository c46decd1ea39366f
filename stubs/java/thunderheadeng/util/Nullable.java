package thunderheadeng.util;

/**
 * Replacement of the maker's nullable holder, written from its callers: a value that may be null,
 * so that "a null value" can be told apart from "no value" (for example inside an Optional).
 */
public class Nullable<T> {
	public final T val;

	private Nullable(T val) {
		this.val = val;
	}

	public static <T> Nullable<T> of(T val) {
		return new Nullable<>(val);
	}
}
