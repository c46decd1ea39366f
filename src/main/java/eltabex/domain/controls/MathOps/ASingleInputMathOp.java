package eltabex.domain.controls.MathOps;

import eltabex.domain.signals.IInPin;

/** Base of the math ops of one value (as sin or a PID controller). */
public abstract class ASingleInputMathOp extends AMathOp {
	private static final long serialVersionUID = 1L;

	@Override
	protected IInPin buildInputPin() {
		// At most one value can be connected.
		return new ValuesInPin(this, 1);
	}
}
