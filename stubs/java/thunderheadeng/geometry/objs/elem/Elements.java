package thunderheadeng.geometry.objs.elem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Point2d;

/**
 * Replacement of the maker's element sets, written from their callers: the named sets of
 * per-primitive data attached to a geometry (such as the texture coordinates of a UV set), each
 * holding one element source per primitive. Immutable.
 */
public final class Elements implements Serializable {
	private static final long serialVersionUID = 1L;

	/** No element sets. */
	public static final Elements NONE = new Elements(Map.of());

	/** Texture coordinates that are not there. */
	public static final IElemSource<Point2d> NO_UV = NoUV.INSTANCE;

	private final Map<String, IElemSource<?>[]> d_sets;

	private Elements(Map<String, IElemSource<?>[]> sets) {
		d_sets = sets;
	}

	/** @return the element source of primitive {@code prim} in set {@code set}, or null if none */
	public IElemSource<?> get(String set, int prim) {
		IElemSource<?>[] srcs = d_sets.get(set);
		return srcs != null && prim < srcs.length ? srcs[prim] : null;
	}

	/** @return these sets with set {@code set} replaced by {@code perPrim} (one source per primitive) */
	public Elements with(String set, IElemSource<?>[] perPrim) {
		Map<String, IElemSource<?>[]> sets = new TreeMap<>(d_sets);
		sets.put(set, perPrim.clone());
		return new Elements(sets);
	}

	/** @return the sets of {@code parts} one after another, part m covering {@code counts[m]} primitives */
	public static Elements concat(List<Elements> parts, int[] counts) {
		Map<String, IElemSource<?>[]> sets = new TreeMap<>();
		int total = Arrays.stream(counts).sum();
		for (int m = 0, at = 0; m < counts.length; at += counts[m++]) {
			for (Map.Entry<String, IElemSource<?>[]> set : parts.get(m).d_sets.entrySet()) {
				IElemSource<?>[] srcs = set.getValue();
				System.arraycopy(srcs, 0, sets.computeIfAbsent(set.getKey(), k -> new IElemSource<?>[total]), at,
						Math.min(srcs.length, counts[m]));
			}
		}
		return sets.isEmpty() ? NONE : new Elements(sets);
	}

	/** @return these sets without those that hold no data (only nulls and {@link #NO_UV}) */
	public Elements prune() {
		Map<String, IElemSource<?>[]> sets = new TreeMap<>(d_sets);
		sets.values().removeIf(srcs -> Arrays.stream(srcs).allMatch(s -> s == null || s == NO_UV));
		return sets.size() == d_sets.size() ? this : sets.isEmpty() ? NONE : new Elements(sets);
	}

	/** The source of {@link #NO_UV}; an enum so it stays one object when read back. */
	private enum NoUV implements IElemSource<Point2d> {
		INSTANCE;

		@Override
		public IElemSource<Point2d> getPrimSource(int prim) {
			return this;
		}
	}
}
