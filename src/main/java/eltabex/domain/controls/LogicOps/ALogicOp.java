package eltabex.domain.controls.LogicOps;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.controls.AControl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.MultiLogicInPin;

/** Base of the controls that combine any number of on/off inputs into one on/off output. */
public abstract class ALogicOp extends AControl {
	private static final long serialVersionUID = 1L;

	private IInPin d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
	private IOutPin d_outPin = new LogicOutPin(this);

	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	@Override
	public Object clone() {
		ALogicOp clone = (ALogicOp) super.clone();
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin) d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && d_inPin.equals(((ALogicOp) obj).d_inPin);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + d_inPin.hashCode();
	}
}
