package eltabex.domain.signals;

import org.jscience.physics.units.Unit;

/** An input pin that takes values; it follows the unit of what it is connected to. */
public interface IDoubleInPin extends IInPin {
	/**
	 * Tells the pin that the values it receives are now given in {@code newUnit} (same quantity,
	 * other unit): settings of the sink that are in the input's unit keep their meaning.
	 */
	void updateInputUnit(Unit newUnit);
}
