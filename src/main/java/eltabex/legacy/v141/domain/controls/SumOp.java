/*
 * Describes a control with one many-input logic pin and one integer output pin. When read from a
 * stream, it repairs its pins and is then replaced by a CountOp built around those same pins.
 * Cloning, equality and hashing all go through the input pin.
 */
package eltabex.legacy.v141.domain.controls;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.MathOps.CountOp;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.IntOutPin;
import eltabex.domain.signals.MultiLogicInPin;
import eltabex.io.EltaBexObjectInputStream;

public class SumOp extends AControl {
	static final long serialVersionUID = 1L;

	private IInPin d_inPin;
	private IOutPin d_outPin;

	{
		// The instance initializer runs on construction only; a deserialized object gets its pins
		// from the stream instead.
		d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
		d_outPin = new IntOutPin(this);
	}

	/**
	 * <p>
	 * Fixes inconsistent signal pins in streams written before version 180.
	 */
	private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// Must come after defaultReadObject, because the fix works on pin fields that are only
		// filled by that call.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("sum"); //$NON-NLS-1$
	}

	@Override
	public Object clone() {
		final SumOp clone = (SumOp) super.clone();

		// The pins are cloned with the copy as their owner, so the copy does not keep the
		// original's pins.
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin) d_outPin.clone(clone);

		return clone;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof SumOp)) {
			return false;
		}
		final SumOp op = (SumOp) obj;
		return super.equals(obj) && d_inPin.equals(op.d_inPin);
	}

	@Override
	public int hashCode() {
		// Like equals, this uses only the input pin and the superclass, so equal objects hash
		// alike.
		return super.hashCode() + 19412815 + d_inPin.hashCode();
	}

	@Override
	public boolean isEquiv(final Object obj) {
		return equals(obj);
	}

	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	@Override
	public boolean isWire() {
		return false;
	}

	private Object readResolve() throws ObjectStreamException {
		final IInPin inPin = d_inPin;
		final IOutPin outPin = d_outPin;
		// The deserialized pins move to the CountOp, and then point their sink and source at it,
		// so existing connections now lead to the new op.
		final CountOp op = new CountOp(inPin, outPin);
		inPin.setSink(op);
		outPin.setSource(op);

		return op;
	}
}
