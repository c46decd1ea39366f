package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/**
 * The air a surface blows out or draws in. The rate is a magnitude; the surface description says
 * which way the air goes.
 */
public class AirFlow implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A flow given by the mass fluxes of the species it carries (FDS MASS_FLUX). */
	public static class Rate implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The species carried; null: none. */
		public final SpecInjList specInj;

		public Rate(SpecInjList specInj) {
			this.specInj = specInj;
		}

		@Override
		public boolean equals(Object obj) {
			// The exact class is compared, so a Rate never equals a ValRate with the same species.
			// ValRate's cast after super.equals is therefore safe.
			return obj != null && obj.getClass() == getClass() && Objects.equals(specInj, ((Rate) obj).specInj);
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClass(), specInj);
		}
	}

	/**
	 * A flow given by a value, a velocity or a volume flow as its unit tells (FDS VEL or
	 * VOLUME_FLOW), with the species it carries.
	 */
	public static class ValRate extends Rate {
		private static final long serialVersionUID = 1L;

		public final UnitDouble val;

		public ValRate(UnitDouble val, SpecInjList specInj) {
			super(specInj);
			// The value is required, while the species may be null.
			this.val = Objects.requireNonNull(val);
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj) && val.equals(((ValRate) obj).val);
		}

		@Override
		public int hashCode() {
			// Combines the base hash with the value, matching what equals compares.
			return 31 * super.hashCode() + val.hashCode();
		}
	}

	public final Rate d_rate;

	public AirFlow(Rate rate) {
		// A flow always has a rate, so equals and hashCode need no null check.
		d_rate = Objects.requireNonNull(rate);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AirFlow other && d_rate.equals(other.d_rate);
	}

	@Override
	public int hashCode() {
		return d_rate.hashCode();
	}
}
