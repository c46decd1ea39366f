package eltabex.domain.controls.LogicOps;

import java.util.function.UnaryOperator;

import eltabex.domain.controls.ALogicOutCtrl;
import eltabex.domain.signals.IInPin;

import thunderheadeng.units.UnitDouble;

/**
 * Base of the controls that compare one value with a set value and put out the result as on/off.
 * The set value is in the unit of the input.
 */
public abstract class ADblCompareOp extends ALogicOutCtrl {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_expectedVal;

	/** @param expectedVal the value the input is compared with */
	protected ADblCompareOp(UnitDouble expectedVal) {
		d_expectedVal = expectedVal;
	}

	public UnitDouble getExpectedValue() {
		return d_expectedVal;
	}

	@Override
	protected IInPin buildInputPin() {
		return new ValueInPin(this);
	}

	@Override
	protected void reunit(UnaryOperator<UnitDouble> f) {
		// The set value is converted so it stays in the unit of the input, and listeners are then
		// told the control changed.
		d_expectedVal = f.apply(d_expectedVal);
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		// The cast runs only after super.equals has passed, because && stops at the first false.
		return super.equals(obj) && d_expectedVal.equals(((ADblCompareOp) obj).d_expectedVal);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + d_expectedVal.hashCode();
	}
}
