package thunderheadeng.util;

/**
 * Replacement of the maker's stopwatch, written from its callers: starts when it is created.
 */
public class theTimer {
	private final long d_start = System.nanoTime();

	/** @return the seconds since this timer was created */
	public double curr() {
		return (System.nanoTime() - d_start) * 1e-9;
	}
}
