package org.jscience.physics.units;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Replacement of the old JScience unit, written from its callers: a physical unit, held as its
 * dimension (the powers of metre, kilogram, second, kelvin, mole and radian) and the factor and
 * offset that take a value in it to those SI base units ({@code si = value * factor + offset}).
 * Units are equal when dimension, factor and offset agree; the symbol only names them. Immutable and
 * serializable, as values with units are saved in model files.
 */
public final class Unit implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int[] d_dim;
	private final double d_factor;
	private final double d_offset;
	private final String d_symbol;

	Unit(String symbol, int[] dim, double factor, double offset) {
		d_symbol = symbol;
		d_dim = dim;
		d_factor = factor;
		d_offset = offset;
	}

	/** @return whether values in this unit can be converted to {@code that}: both have one dimension */
	public boolean isCompatible(Unit that) {
		return Arrays.equals(d_dim, that.d_dim);
	}

	/**
	 * @return the converter of values in this unit to values in {@code that}
	 * @throws IllegalArgumentException if the units are not compatible
	 */
	public Converter getConverterTo(Unit that) {
		if (!isCompatible(that)) throw new IllegalArgumentException(this + " cannot be converted to " + that);
		return new Converter(d_factor, that.d_factor, (d_offset - that.d_offset) / that.d_factor);
	}

	/** @return this unit divided by {@code that} (as g/mol); an offset, as of °C, is not carried over */
	public Unit divide(Unit that) {
		int[] dim = new int[d_dim.length];
		for (int i = 0; i < dim.length; i++) dim[i] = d_dim[i] - that.d_dim[i];
		String denom = that.d_symbol.matches(".*[/*·].*") ? "(" + that.d_symbol + ")" : that.d_symbol;
		return new Unit(d_symbol + "/" + denom, dim, d_factor / that.d_factor, 0.0);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Unit that && Arrays.equals(d_dim, that.d_dim)
				&& Double.compare(d_factor, that.d_factor) == 0 && Double.compare(d_offset, that.d_offset) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(Arrays.hashCode(d_dim), d_factor, d_offset);
	}

	/** @return the unit's symbol, as "m" or "g/mol" */
	@Override
	public String toString() {
		return d_symbol;
	}
}
