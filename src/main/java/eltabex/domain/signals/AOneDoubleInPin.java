package eltabex.domain.signals;

import org.jscience.physics.units.Unit;

import eltabex.unitsystem.UnitSystem;

/**
 * Input pin that takes one value. When it is connected, its sink is told the unit of the new
 * input ({@link #changeInputUnit}); when the unit of the connected input changes, it is told
 * through {@link #updateInputUnit}. A sink whose settings are in the input's unit overrides both.
 */
public abstract class AOneDoubleInPin extends AInPin implements IDoubleInPin {
	private static final long serialVersionUID = 1L;

	protected AOneDoubleInPin(ISignalSink sink) {
		super(sink);
	}

	@Override
	public boolean isCompatible(IOutPin out) {
		return out instanceof IDoubleOutPin;
	}

	@Override
	public void connect(IOutPin out) {
		// This is checked first, because after super.connect the pin is connected and canConnect
		// is false.
		boolean connects = canConnect(out);
		super.connect(out);
		if (connects)
			changeInputUnit(UnitSystem.getSource(((IDoubleOutPin) out).getUnitType()).getUnit());
	}

	/** The connected input now gives its values in {@code newUnit}; nothing to do here. */
	@Override
	public void updateInputUnit(Unit newUnit) {
	}

	/** A new input was connected, whose values are in {@code unit}; nothing to do here. */
	protected void changeInputUnit(Unit unit) {
	}
}
