package thunderheadeng.units;

import java.io.Serializable;
import java.util.Objects;

/**
 * Replacement of the maker's axis-aligned box with a unit, written from its callers: the minimum and
 * maximum corners, each a {@link UnitPoint3D}. Immutable and serializable; equal to another when both
 * corners are.
 */
public final class UnitAABox implements Serializable {
	private static final long serialVersionUID = 1L;

	private final UnitPoint3D d_min;
	private final UnitPoint3D d_max;

	public UnitAABox(UnitPoint3D min, UnitPoint3D max) {
		d_min = min;
		d_max = max;
	}

	/** @return the corner of the smallest coordinates */
	public UnitPoint3D getMin() {
		return d_min;
	}

	/** @return the corner of the largest coordinates */
	public UnitPoint3D getMax() {
		return d_max;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitAABox that && d_min.equals(that.d_min) && d_max.equals(that.d_max);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_min, d_max);
	}
}
