/*
 * Control that owns one logic input pin, which can take up to Integer.MAX_VALUE connections, and
 * one integer output pin, both created against this op. Cloning rebuilds both pins for the copy,
 * while equality and hashing look only at the input pin.
 */
package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.controls.AControl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.IntOutPin;
import eltabex.domain.signals.MultiLogicInPin;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Counts the number of "pulses" that occur on one of its inputs.
 */
public class CountOp extends AControl {
	static final long serialVersionUID = 1;


	// Fields
	private IInPin d_inPin;
	private IOutPin d_outPin;


	/** Ctor */
	public CountOp() {
		d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
		d_outPin = new IntOutPin(this);
	}

	/** Ctor with the given pins */
	public CountOp(IInPin inPin, IOutPin outPin) {
		// The given pins are stored as they are, without cloning them or attaching them to this
		// op.
		d_inPin = inPin;
		d_outPin = outPin;
	}


	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Runs after the default field read so the pins read from the stream exist before
		// fixPre180InconsistentSignalPins inspects this op.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("count");
	}

	@Override
	public Object clone() {
		CountOp clone = (CountOp)super.clone();
		// Each pin is cloned against the copy, so the copy and the original do not share pins.
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CountOp))
			return false;
		CountOp op = (CountOp)obj;

		// The output pin is left out here and in hashCode, which keeps the two consistent.
		return super.equals(obj)
			&& d_inPin.equals(op.d_inPin);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + 19412815 + d_inPin.hashCode();
	}

	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }


	/** The single count output pin */
	@Override public List<? extends IOutPin> getOutputPins() { return Arrays.asList(d_outPin); }

	@Override public IInPin getInputPin() { return d_inPin; }

	/** Can't connect to wires */
	@Override public boolean isWire() { return false; }
}
