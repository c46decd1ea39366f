package eltabex.domain.controls.MathOps;

import eltabex.domain.signals.IInPin;

/**
 * Base of the math ops of two values, which are told apart by the order they were connected in
 * (as the dividend before the divisor).
 */
public abstract class ADualInputMathOp extends AMathOp {
	private static final long serialVersionUID = 1L;

	@Override
	protected IInPin buildInputPin() {
		// At most two connections; the order they were connected in tells the first operand from
		// the second.
		return new ValuesInPin(this, 2);
	}

	/** True when both values are connected. */
	@Override
	public boolean isComplete() {
		return getInputPin().getConnections().size() == 2;
	}
}
