package eltabex.domain.controls.MathOps;

import eltabex.domain.signals.IInPin;

/** Base of the math ops of any number of values (as a sum). */
public abstract class AManyInputMathOp extends AMathOp {
	private static final long serialVersionUID = 1L;

	@Override
	protected IInPin buildInputPin() {
		// Integer.MAX_VALUE puts no practical limit on the values connected.
		return new ValuesInPin(this, Integer.MAX_VALUE);
	}
}
