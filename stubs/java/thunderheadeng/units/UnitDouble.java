package thunderheadeng.units;

import java.io.Serializable;
import java.util.Objects;

import org.jscience.physics.units.Unit;

/**
 * Replacement of the maker's value with a unit, written from its callers: a number and the unit it
 * is given in, read back in any compatible unit. Immutable and serializable (saved in model files);
 * equal to another when the number and the unit are the same.
 */
public final class UnitDouble implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double d_value;
	private final Unit d_unit;

	public UnitDouble(double value, Unit unit) {
		d_value = value;
		d_unit = unit;
	}

	/** @return the number as given, in its own unit */
	public double getRawValue() {
		return d_value;
	}

	/** @return the number as given, in its own unit (the same as {@link #getRawValue()}) */
	public double getValueNoUnit() {
		return d_value;
	}

	/**
	 * @return the value converted to {@code unit}
	 * @throws IllegalArgumentException if {@code unit} is not compatible with this value's unit
	 */
	public double getValue(Unit unit) {
		return d_unit.getConverterTo(unit).convert(d_value);
	}

	/** @return the value converted to {@code unit} (the same as {@link #getValue(Unit)}) */
	public double get(Unit unit) {
		return getValue(unit);
	}

	/** @return the same quantity given in {@code unit} */
	public UnitDouble reinterpret(Unit unit) {
		return new UnitDouble(getValue(unit), unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitDouble that && Double.compare(d_value, that.d_value) == 0
				&& Objects.equals(d_unit, that.d_unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_value, d_unit);
	}

	/** @return the number and the unit's symbol, as "2.5 m" */
	@Override
	public String toString() {
		return d_value + " " + d_unit;
	}
}
