package eltabex.domain.controls.LogicOps;

import eltabex.domain.controls.ALogicOutCtrl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.MultiLogicInPin;

/** Base of the controls that combine any number of on/off inputs into one on/off output. */
public abstract class ALogicOp extends ALogicOutCtrl {
	private static final long serialVersionUID = 1L;

	@Override
	protected IInPin buildInputPin() {
		// Integer.MAX_VALUE puts no practical limit on how many on/off inputs can connect.
		return new MultiLogicInPin(this, Integer.MAX_VALUE);
	}
}
