package org.jscience.physics.units;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Replacement of the old JScience unit, written from its callers: a physical unit, held as its
 * dimension (the powers of metre, kilogram, second, kelvin, mole and radian; a root gives
 * fractional powers, as the (m·s)^½ of a sprinkler's RTI) and the factor and offset that take a
 * value in it to those SI base units ({@code si = value * factor + offset}). Units are equal when
 * dimension, factor and offset agree; the symbol only names them. Immutable and serializable, as
 * values with units are saved in model files.
 */
public final class Unit implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The unit of dimensionless values (fractions, ratios, counts). */
	public static final Unit ONE = new Unit("", new double[6], 1.0, 0.0);

	private final double[] d_dim;
	private final double d_factor;
	private final double d_offset;
	private final String d_symbol;

	Unit(String symbol, double[] dim, double factor, double offset) {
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
		double[] dim = new double[d_dim.length];
		for (int i = 0; i < dim.length; i++) dim[i] = d_dim[i] - that.d_dim[i];
		return new Unit(d_symbol + "/" + group(that.d_symbol), dim, d_factor / that.d_factor, 0.0);
	}

	/** @return this unit multiplied by {@code that} (as m·s); an offset is not carried over */
	public Unit times(Unit that) {
		double[] dim = new double[d_dim.length];
		for (int i = 0; i < dim.length; i++) dim[i] = d_dim[i] + that.d_dim[i];
		return new Unit(group(d_symbol) + "·" + group(that.d_symbol), dim, d_factor * that.d_factor, 0.0);
	}

	/** @return this unit scaled by {@code factor} (as 1000 of W is a kW), offset kept */
	public Unit times(double factor) {
		return new Unit(factor + "·" + group(d_symbol), d_dim, d_factor * factor, d_offset);
	}

	/** @return this unit to the power {@code n} (as m³); an offset is not carried over */
	public Unit pow(int n) {
		return power(n, group(d_symbol) + "^" + n);
	}

	/** @return the {@code n}th root of this unit (as (m·s)^½); an offset is not carried over */
	public Unit root(int n) {
		return power(1.0 / n, group(d_symbol) + "^(1/" + n + ")");
	}

	/** @return the same unit shown as {@code symbol} (as "Pa" for kg/(m·s²)) */
	public Unit label(String symbol) {
		return new Unit(symbol, d_dim, d_factor, d_offset);
	}

	private Unit power(double p, String symbol) {
		double[] dim = new double[d_dim.length];
		for (int i = 0; i < dim.length; i++) dim[i] = d_dim[i] * p + 0.0;	// + 0.0: no -0.0, which equals() tells apart
		return new Unit(symbol, dim, Math.pow(d_factor, p), 0.0);
	}

	/** @return the symbol, in parentheses when it is a compound */
	private static String group(String symbol) {
		return symbol.matches(".*[/*·^].*") ? "(" + symbol + ")" : symbol;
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
