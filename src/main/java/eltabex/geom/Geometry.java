package eltabex.geom;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/** The conventions of the model's geometry. */
public final class Geometry {
	/** The length unit of the coordinates held in the model's geometry: the metre. */
	public static final Unit LU = SI.METER;

	/**
	 * Not instantiable; the class holds constants only.
	 */
	private Geometry() {
	}
}
