package eltabex.domain.controls.LogicOps;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.domain.controls.AControl;
import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.LogicOutPin;

import thunderheadeng.units.UnitDouble;

/**
 * Base of the controls that compare one value with a set value and put out the result as on/off.
 * The set value is in the unit of the input.
 */
public abstract class ADblCompareOp extends AControl {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_expectedVal;
	private IInPin d_inPin = new InPin(this);
	private IOutPin d_outPin = new LogicOutPin(this);

	/** @param expectedVal the value the input is compared with */
	protected ADblCompareOp(UnitDouble expectedVal) {
		d_expectedVal = expectedVal;
	}

	public UnitDouble getExpectedValue() {
		return d_expectedVal;
	}

	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	/** A comparison changes the signal: never a wire. */
	@Override
	public boolean isWire() {
		return false;
	}

	@Override
	public Object clone() {
		ADblCompareOp clone = (ADblCompareOp) super.clone();
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin) d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_expectedVal.equals(((ADblCompareOp) obj).d_expectedVal)
			&& d_inPin.equals(((ADblCompareOp) obj).d_inPin);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + d_expectedVal.hashCode() + d_inPin.hashCode();
	}

	/** The input; the set value follows the unit of what it is connected to. */
	private static class InPin extends AOneDoubleInPin {
		private static final long serialVersionUID = 1L;

		InPin(ISignalSink sink) {
			super(sink);
		}

		private ADblCompareOp op() {
			return (ADblCompareOp) getAttachedSink();
		}

		/** The set value keeps its meaning in the new unit. */
		@Override
		public void updateInputUnit(Unit newUnit) {
			op().d_expectedVal = op().d_expectedVal.reinterpret(newUnit);
			op().changedEvt();
		}

		/** The set value keeps its number, now in the unit of the new input. */
		@Override
		protected void changeInputUnit(Unit unit) {
			op().d_expectedVal = new UnitDouble(op().d_expectedVal.getValueNoUnit(), unit);
			op().changedEvt();
		}
	}
}
