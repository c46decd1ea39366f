package eltabex.unitsystem;

import java.util.HashMap;
import java.util.Map;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/**
 * The SI unit system, in the units FDS reads and writes: °C for temperatures, kW for heat release
 * rates and kJ for energies. It is also the system values fall back to when no application runs.
 */
public final class SIUS extends UnitSystem {
	/**
	 * Built once when the class loads and shared; the map is only filled in the constructor, so
	 * every caller sees the same units.
	 */
	private static final SIUS s_instance = new SIUS();

	private final Map<Integer, Unit> d_units = new HashMap<>();

	private SIUS() {
		Unit m = SI.METER, s = SI.SECOND, kg = SI.KILOGRAM;
		// kW is 1000 kg·m²/s³, that is 1000 W, so a value of 1 in this unit converts to 1000 W.
		Unit kW = kg.times(m.pow(2)).divide(s.pow(3)).times(1000.0).label("kW");
		Unit percent = Unit.ONE.times(0.01).label("%");
		d_units.put(LENGTH, m);
		d_units.put(TEMPERATURE, SI.CELSIUS);
		d_units.put(TIME, s);
		d_units.put(PRESSURE, kg.divide(m.times(s.pow(2))).label("Pa"));
		d_units.put(DENSITY, kg.divide(m.pow(3)).label("kg/m³"));
		d_units.put(VELOCITY, m.divide(s));
		d_units.put(HRR, kW);
		d_units.put(HEAT_FLUX, kW.divide(m.pow(2)).label("kW/m²"));
		// One kW for one second is one kJ, so kW·s/(kg·K) equals kJ/(kg·K).
		d_units.put(SPECIFIC_HEAT, kW.times(s).divide(kg.times(SI.KELVIN)).label("kJ/(kg·K)"));
		d_units.put(HRRPUV, kW.divide(m.pow(3)).label("kW/m³"));
		d_units.put(MASS_FLOW, kg.divide(s));
		d_units.put(VOLUME_FLOW, m.pow(3).divide(s).label("m³/s"));
		d_units.put(MASS_FLUX, kg.divide(m.pow(2).times(s)).label("kg/(m²·s)"));
		// The percent unit is a factor of 0.01, so 5 %/m equals 0.05 per metre.
		d_units.put(OBSCURATION, percent.divide(m));
		d_units.put(UNITLESS, Unit.ONE);
		// Square root of m/s, so a C-factor of 1 (m/s)^½ still converts through SI.
		d_units.put(C_FACTOR, m.divide(s).root(2).label("(m/s)^½"));
		d_units.put(RTI, m.times(s).root(2).label("(m·s)^½"));
		d_units.put(PERCENT, percent);
	}

	public static SIUS getInstance() {
		return s_instance;
	}

	@Override
	public Unit getUnit(int unitType) {
		Unit unit = d_units.get(unitType);
		// An unknown code throws here rather than returning null, so callers never receive a
		// missing unit.
		if (unit == null) throw new IllegalArgumentException("No unit type " + unitType);
		return unit;
	}

	/** @return the unit of a sprinkler link's response time index */
	public Unit getRtiUnit() {
		return getUnit(RTI);
	}

	/** @return the SI unit of {@code unitType} */
	public static Unit unit(int unitType) {
		return s_instance.getUnit(unitType);
	}

	/** @return {@code value} in the SI unit of {@code unitType} */
	public static UnitDouble newud(double value, int unitType) {
		return new UnitDouble(value, unit(unitType));
	}
}
