package eltabex.domain.controls.LogicOps;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.controls.AControl;
import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IIntegerOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.LogicOutPin;

/**
 * Base of the controls that compare one whole number (as a count of active inputs) with a set
 * number and put out the result as on/off.
 */
public abstract class AIntCompareOp extends AControl {
	private static final long serialVersionUID = 1L;

	private final int d_expectedVal;
	private IInPin d_inPin = new InPin(this);
	private IOutPin d_outPin = new LogicOutPin(this);

	/** @param expectedVal the number the input is compared with */
	protected AIntCompareOp(int expectedVal) {
		d_expectedVal = expectedVal;
	}

	public int getExpectedValue() {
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
		AIntCompareOp clone = (AIntCompareOp) super.clone();
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin) d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_expectedVal == ((AIntCompareOp) obj).d_expectedVal
			&& d_inPin.equals(((AIntCompareOp) obj).d_inPin);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + d_expectedVal + d_inPin.hashCode();
	}

	/** The input: one whole-number signal. */
	private static class InPin extends AInPin {
		private static final long serialVersionUID = 1L;

		InPin(ISignalSink sink) {
			super(sink);
		}

		@Override
		public boolean isCompatible(IOutPin out) {
			return out instanceof IIntegerOutPin;
		}
	}
}
