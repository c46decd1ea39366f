package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes 2 input values and raise value 1 to the value 2 power.
 */
public class PowerOp extends ADualInputMathOp {
	static final long serialVersionUID = 1;

	public PowerOp() { }


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("power");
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
		// Requires PowerOp specifically, so other dual-input ops with matching state never compare
		// equal.
		return (obj instanceof PowerOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant separates this type's hash from sibling ops.
		return super.hashCode() + 241388615;
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
