package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes the arc-tangent of the input value.
 */
public class ArcTanOp extends ASingleInputMathOp {
	static final long serialVersionUID = 1;

	public ArcTanOp() { }


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("atan");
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
		// Requires ArcTanOp specifically, so other single-input ops with matching state never
		// compare equal.
		return (obj instanceof ArcTanOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant separates this type's hash from sibling ops.
		return super.hashCode() + 13800614;
	}
	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
