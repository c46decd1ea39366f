package eltabex.domain.output;

import java.util.List;

import eltabex.domain.quantity.IQuantity;

import thunderheadeng.units.UnitDouble;

/** An isosurface (FDS ISOF): the surfaces over the domain where a quantity has given values. */
public class Isosurface extends AQuantityOutput {
	private static final long serialVersionUID = 1L;

	private final List<UnitDouble> d_values;

	/** @param values the values whose surfaces are recorded (FDS VALUE) */
	public Isosurface(String name, IQuantity quantity, List<UnitDouble> values) {
		super(name, quantity);
		// The values are kept as an unmodifiable copy. A null list or a null value throws
		// NullPointerException.
		d_values = List.copyOf(values);
	}

	/** @return the values whose surfaces are recorded; unmodifiable */
	public List<UnitDouble> getValues() {
		return d_values;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_values.equals(((Isosurface) obj).d_values);
	}

	@Override
	public int hashCode() {
		// The values are left out of the hash, but equal isosurfaces are still equal by super, so
		// they hash alike.
		return super.hashCode();
	}
}
