package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes the product of all of its input values.
 */
public class MultiplyOp extends AManyInputMathOp {
	static final long serialVersionUID = 1;

	public MultiplyOp() { }


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("multiply");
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
		// Requires MultiplyOp specifically, so other many-input ops with matching state never
		// compare equal.
		return (obj instanceof MultiplyOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant separates this type's hash from sibling ops.
		return super.hashCode() + 198937768;
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
