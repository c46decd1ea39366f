package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** How much of one species a surface gives off: a mass fraction of its flow or a mass flux. */
public class SpeciesInjection implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The mass fraction (a Double) or the mass flux per unit area (a UnitDouble). */
	public final Object val;

	public SpeciesInjection(double massFraction) {
		// Boxed to a Double, so equality follows Double.equals: NaN equals NaN, while 0.0 and -0.0
		// differ.
		val = massFraction;
	}

	public SpeciesInjection(UnitDouble massFlux) {
		val = Objects.requireNonNull(massFlux);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SpeciesInjection other && val.equals(other.val);
	}

	@Override
	public int hashCode() {
		return val.hashCode();
	}
}
