package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes the min of all of its input values.
 */
public class MinOp extends AManyInputMathOp {
	static final long serialVersionUID = 1;

	public MinOp() { }


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("min");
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
		// Requires MinOp specifically, so other many-input ops with matching state never compare
		// equal.
		return (obj instanceof MinOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant separates this type's hash from sibling ops.
		return super.hashCode() + 115338326;
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
