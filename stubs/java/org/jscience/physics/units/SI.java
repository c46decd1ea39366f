package org.jscience.physics.units;

/**
 * Replacement of the old JScience SI units, written from their callers: the base units the model
 * uses (metre, kilogram, second, kelvin, mole, radian) and the gram and degree Celsius.
 */
public final class SI {
	public static final Unit METER = unit("m", 0, 1.0, 0.0);
	public static final Unit KILOGRAM = unit("kg", 1, 1.0, 0.0);
	public static final Unit GRAM = unit("g", 1, 0.001, 0.0);
	public static final Unit SECOND = unit("s", 2, 1.0, 0.0);
	public static final Unit KELVIN = unit("K", 3, 1.0, 0.0);
	public static final Unit CELSIUS = unit("°C", 3, 1.0, 273.15);
	public static final Unit MOLE = unit("mol", 4, 1.0, 0.0);
	public static final Unit RADIAN = unit("rad", 5, 1.0, 0.0);

	private SI() {
	}

	/** @return a unit of the base dimension {@code dim} (index into the unit's powers) */
	private static Unit unit(String symbol, int dim, double factor, double offset) {
		double[] dims = new double[6];
		dims[dim] = 1;
		return new Unit(symbol, dims, factor, offset);
	}
}
