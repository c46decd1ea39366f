package org.jscience.physics.units;

/**
 * Replacement of the old JScience converter, written from its callers: turns a value in one unit
 * into the same quantity in another unit ({@link Unit#getConverterTo}).
 */
public final class Converter {
	// The scale is kept as a multiplier or a divisor, whichever is at least 1, so prefixes such as
	// milli convert exactly (25.4 mm is 25.4 / 1000 m, not 25.4 * 0.001).
	private final double d_mul;
	private final double d_div;
	private final double d_offset;

	Converter(double fromFactor, double toFactor, double offset) {
		boolean up = Math.abs(fromFactor) >= Math.abs(toFactor);
		d_mul = up ? fromFactor / toFactor : 1.0;
		d_div = up ? 1.0 : toFactor / fromFactor;
		d_offset = offset;
	}

	/** @return {@code value} converted */
	public double convert(double value) {
		return value * d_mul / d_div + d_offset;
	}
}
