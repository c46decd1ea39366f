package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes 2 input values and subtracts value 2 from value 1.
 */
public class SubtractOp extends ADualInputMathOp {
	static final long serialVersionUID = 1;

	public SubtractOp() { }


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("subtract");
	}


	// Serializability

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Must follow defaultReadObject, which fills the pin fields this call repairs.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}


	// LObject overrides

	public boolean equals(Object obj) {
		// Requires SubtractOp specifically, so other dual-input ops with matching state never
		// compare equal.
		return (obj instanceof SubtractOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant separates this type's hash from sibling ops.
		return super.hashCode() + 183794486;
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
