package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes the arc-cosine of the input value.
 */
public class ArcCosOp extends ASingleInputMathOp {
	static final long serialVersionUID = 1;

	public ArcCosOp() { }


	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("acos");
	}


	// Serializability

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Runs after default deserialization so the pin fields are already populated before they
		// are repaired for older saved files.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}


	// LObject overrides

	public boolean equals(Object obj) {
		// The exact-type check keeps an ArcCosOp from equalling another single-input op with
		// identical pins.
		return (obj instanceof ArcCosOp) && super.equals(obj);
	}

	public int hashCode() {
		// Per-class constant keeps ops of different types with the same pins from colliding.
		return super.hashCode() + 192143887;
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
