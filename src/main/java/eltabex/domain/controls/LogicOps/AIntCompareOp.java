package eltabex.domain.controls.LogicOps;

import eltabex.domain.controls.ALogicOutCtrl;
import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IIntegerOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;

/**
 * Base of the controls that compare one whole number (as a count of active inputs) with a set
 * number and put out the result as on/off.
 */
public abstract class AIntCompareOp extends ALogicOutCtrl {
	private static final long serialVersionUID = 1L;

	private final int d_expectedVal;

	/** @param expectedVal the number the input is compared with */
	protected AIntCompareOp(int expectedVal) {
		d_expectedVal = expectedVal;
	}

	public int getExpectedValue() {
		return d_expectedVal;
	}

	@Override
	protected IInPin buildInputPin() {
		// Unlike the value pin of ADblCompareOp, this input takes whole numbers only.
		return new InPin(this);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_expectedVal == ((AIntCompareOp) obj).d_expectedVal;
	}

	@Override
	public int hashCode() {
		// The set number is added to the base hash. Overflow wraps, and equal controls still get
		// equal hashes.
		return super.hashCode() + d_expectedVal;
	}

	/** The input: one whole-number signal. */
	private static class InPin extends AInPin {
		private static final long serialVersionUID = 1L;

		InPin(ISignalSink sink) {
			super(sink);
		}

		@Override
		public boolean isCompatible(IOutPin out) {
			// Only whole-number outputs may connect, because the set number is compared with a
			// count.
			return out instanceof IIntegerOutPin;
		}
	}
}
