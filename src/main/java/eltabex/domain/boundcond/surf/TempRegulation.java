package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** How the temperature of a solid surface's front is set: computed, or held fixed (FDS TMP_FRONT). */
public class TempRegulation implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The fixed front temperature; null: computed by the heat transfer. */
	public final UnitDouble d_frontTemp;

	public TempRegulation(UnitDouble frontTemp) {
		// Null is allowed and means the front temperature is computed; equals and hashCode handle
		// it.
		d_frontTemp = frontTemp;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TempRegulation other && Objects.equals(d_frontTemp, other.d_frontTemp);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(d_frontTemp);
	}
}
