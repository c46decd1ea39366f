package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** The heat a burning surface releases. */
public class HeatRelease implements Serializable {
	private static final long serialVersionUID = 1L;

	/** How the heat release is given: a value per unit area of the surface. */
	public abstract static class Type implements Serializable {
		private static final long serialVersionUID = 1L;

		public final UnitDouble val;

		protected Type(UnitDouble val) {
			this.val = Objects.requireNonNull(val);
		}

		@Override
		public boolean equals(Object obj) {
			// The exact class is compared, so HRRPUA 500 and MLRPUA 500 are never equal.
			return obj != null && obj.getClass() == getClass() && val.equals(((Type) obj).val);
		}

		@Override
		public int hashCode() {
			// The class is part of the hash, so the two types with one value seldom collide.
			return Objects.hash(getClass(), val);
		}
	}

	/** The heat release rate per unit area (FDS HRRPUA). */
	public static final class HRRPUA extends Type {
		private static final long serialVersionUID = 1L;

		public HRRPUA(UnitDouble val) {
			super(val);
		}
	}

	/** The mass loss rate of fuel per unit area (FDS MLRPUA). */
	public static final class MLRPUA extends Type {
		private static final long serialVersionUID = 1L;

		public MLRPUA(UnitDouble val) {
			super(val);
		}
	}

	public final Type d_type;

	public HeatRelease(Type type) {
		// A heat release always has a type, so equals and hashCode need no null check.
		d_type = Objects.requireNonNull(type);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HeatRelease other && d_type.equals(other.d_type);
	}

	@Override
	public int hashCode() {
		return d_type.hashCode();
	}
}
