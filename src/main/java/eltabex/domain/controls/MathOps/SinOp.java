package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes the sine of the input value.
 */
public class SinOp extends ASingleInputMathOp {
	static final long serialVersionUID = 1;

	public SinOp() { }


	// Serializability

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Must follow defaultReadObject, which fills the pin fields this call repairs.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("sin");
	}


	// LObject overrides

	public boolean equals(Object obj) {
		// Requires SinOp specifically, so other single-input ops with matching state never compare
		// equal.
		return (obj instanceof SinOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant separates this type's hash from sibling ops.
		return super.hashCode() + 168915627;
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
