package thunderheadeng.util;

/**
 * Replacement of the maker's revision parser, written from its callers: a revision string such as
 * "2026.2.0715" (year, release, build) as one int that orders revisions.
 */
public class RevisionToInt implements Comparable<RevisionToInt> {
	private final int d_value;

	public RevisionToInt(String revision) {
		String[] parts = revision.split("\\.");
		int value = 0;
		int[] scale = {1_000_000, 10_000, 1};
		for (int i = 0; i < parts.length && i < scale.length; i++)
			value += Integer.parseInt(parts[i]) * scale[i];
		d_value = value;
	}

	public int toInt() {
		return d_value;
	}

	@Override
	public int compareTo(RevisionToInt other) {
		return Integer.compare(d_value, other.d_value);
	}
}
