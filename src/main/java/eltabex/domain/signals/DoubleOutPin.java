package eltabex.domain.signals;

import eltabex.Intl;

/**
 * Output pin of a value with a unit type (a measurement, a control's result, the time); its name
 * defaults to the localized "OUT".
 */
public class DoubleOutPin extends AOutPin implements IDoubleOutPin {
	private static final long serialVersionUID = 1L;

	private final int d_unitType;

	/**
	 * Takes the localized "OUT" as its name, so callers that need only the unit type can use this
	 * constructor.
	 */
	public DoubleOutPin(ISignalSource src, int unitType) {
		this(src, Intl.intl("OUT"), unitType);
	}

	public DoubleOutPin(ISignalSource src, String name, int unitType) {
		super(src, name);
		d_unitType = unitType;
	}

	@Override
	public int getUnitType() {
		return d_unitType;
	}

	@Override
	public void restoreFrom(IOutPin refObject) {
		// name and unit type are fixed when the pin is made: nothing to restore
	}

	/**
	 * Equal only when AOutPin's equality holds and the unit types match. hashCode folds the unit
	 * type in as well, so equal pins hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof DoubleOutPin pin && super.equals(obj) && pin.d_unitType == d_unitType;
	}

	@Override
	public int hashCode() {
		return super.hashCode() + 31 * d_unitType + 4419;
	}
}
