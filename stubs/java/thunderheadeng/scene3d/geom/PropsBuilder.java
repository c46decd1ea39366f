package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Replacement of the renderer's properties builder, written from its callers: takes the properties
 * of the primitives in order and builds a run-length {@link IPropsSrc} from them, equal neighbours
 * sharing one run.
 */
public final class PropsBuilder {
	private final List<IPrimProps> d_props = new ArrayList<>();
	/** The index of the first primitive of each run. */
	private final List<Integer> d_starts = new ArrayList<>();
	private int d_count;

	/** Adds the properties of the next primitive. */
	public void add(IPrimProps props) {
		add(props, 1);
	}

	/** Adds the properties of the next {@code count} primitives. */
	public void add(IPrimProps props, int count) {
		if (count <= 0) return;
		if (d_props.isEmpty() || !Objects.equals(d_props.get(d_props.size() - 1), props)) {
			d_props.add(props);
			d_starts.add(d_count);
		}
		d_count += count;
	}

	/** @return the properties added so far; the last run also covers any primitive after them */
	public IPropsSrc finalizeProps() {
		return new Runs(d_starts.stream().mapToInt(Integer::intValue).toArray(),
				d_props.toArray(new IPrimProps[0]));
	}

	/**
	 * Run-length properties: run m holds the primitives from starts[m] up to the next run's start;
	 * the last run has no end.
	 */
	private static final class Runs implements IPropsSrc {
		private static final long serialVersionUID = 1L;

		private final int[] d_starts;
		private final IPrimProps[] d_props;

		Runs(int[] starts, IPrimProps[] props) {
			d_starts = starts;
			d_props = props;
		}

		private int run(int prim) {
			final int pos = Arrays.binarySearch(d_starts, prim);
			return pos >= 0 ? pos : -pos - 2;
		}

		@Override
		public IPrimProps get(int prim) {
			if (prim < 0 || d_props.length == 0) throw new IndexOutOfBoundsException(prim);
			return d_props[run(prim)];
		}

		@Override
		public int getUniformCount(int offset, int max) {
			final int run = run(offset);
			if (run == d_starts.length - 1) return max;
			return Math.min(max, d_starts[run + 1] - offset);
		}
	}
}
