package eltabex.domain.signals;

/** An output pin whose signal is a measured or computed value. */
public interface IDoubleOutPin extends IOutPin {
	/** @return the unit type of the value (a {@link eltabex.unitsystem.UnitSystem} code) */
	int getUnitType();
}
