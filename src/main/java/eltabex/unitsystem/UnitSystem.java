package eltabex.unitsystem;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;

import thunderheadeng.units.IUnitSrc;

/**
 * A unit system: the unit in which each kind of value (its unit type) is shown and entered. Unit
 * types are the integer codes below; quantities, pins and fields name the type of their values
 * and leave the unit to the user's system.
 */
public abstract class UnitSystem {
	/**
	 * Codes are sparse and are used as map keys. A new type needs an unused code and an entry in
	 * SIUS, or SIUS.getUnit throws for it.
	 */
	public static final int LENGTH = 0;
	public static final int TEMPERATURE = 1;
	public static final int TIME = 2;
	public static final int PRESSURE = 3;
	public static final int DENSITY = 4;
	public static final int VELOCITY = 8;
	/** Heat release rate (a power). */
	public static final int HRR = 9;
	public static final int HEAT_FLUX = 10;
	public static final int SPECIFIC_HEAT = 11;
	/** Heat release rate per unit volume. */
	public static final int HRRPUV = 12;
	public static final int MASS_FLOW = 13;
	public static final int VOLUME_FLOW = 14;
	/** Mass per area and time, as a burning rate. */
	public static final int MASS_FLUX = 15;
	/** Smoke obscuration per length, as of a smoke detector. */
	public static final int OBSCURATION = 16;
	/** Plain numbers, also the type of values whose unit is not known (as a control's output). */
	public static final int UNITLESS = 28;
	/** A sprinkler link's conduction factor. */
	public static final int C_FACTOR = 60;
	/** A sprinkler link's response time index. */
	public static final int RTI = 61;
	public static final int PERCENT = 84;

	/**
	 * @return the unit of values of {@code unitType}
	 * @throws IllegalArgumentException if the type is not one of this class's codes
	 */
	public abstract Unit getUnit(int unitType);

	public Unit getLengthUnit() {
		return getUnit(LENGTH);
	}

	/**
	 * @return the source of the unit of {@code unitType} in the running application's unit system
	 *         (SI without one), read each time it is asked, so it follows a change of system
	 */
	public static IUnitSrc getSource(int unitType) {
		// The system is looked up on every call of the source, not when the source is made. The
		// type argument makes this an Optional of UnitSystem, so SIUS can be the fallback when no
		// application is running.
		return () -> EltaBex.getAppOpt().<UnitSystem>map(EltaBex::getUnitSystem).orElse(SIUS.getInstance())
			.getUnit(unitType);
	}
}
