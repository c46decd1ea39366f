package eltabex.domain.controls.MathOps;

import eltabex.Intl;
import eltabex.domain.controls.AControl;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.unitsystem.UnitSystem;

/**
 * Represents a generic math op.
 */
public abstract class AMathOp extends AControl implements IMathOp {
	static final long serialVersionUID = 1;

	// Fields
	private MeasureOutInfo d_measureInfo =
		new MeasureOutInfo(this, true, new DoubleOutPin(this, UnitSystem.UNITLESS), Intl.intl("ALARM"));
	private IInPin d_inPin;


	/**
	 * Create an AMathOp whose input pin is built by the subclass.
	 */
	public AMathOp() {
		// The constructor calls the abstract buildInputPin, so subclass fields are not yet
		// initialized when it runs; the override must not rely on them.
		d_inPin = buildInputPin();
	}


	/**
	 * Cannot be connected to wires.
	 */
	@Override public boolean isWire() {
		return false;
	}

	/**
	 * @return the input pin for this object. Created by subclasses.
	 */
	protected abstract IInPin buildInputPin();


	// IMathOp implementation

	public IInPin getInputPin() {
		return d_inPin;
	}

	public MeasureOutInfo getMeasureInfo() {
		return d_measureInfo;
	}


	// LObject overrides

	public Object clone() {
		AMathOp clone = (AMathOp)super.clone();
		// The measure info and the input pin are re-created against the clone so its pins belong
		// to the copy rather than the original.
		clone.d_measureInfo = (MeasureOutInfo)d_measureInfo.clone(clone);
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		return clone;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof AMathOp))
			return false;
		AMathOp op = (AMathOp)obj;

		return super.equals(op)
			&& d_measureInfo.equals(op.d_measureInfo)
			&& d_inPin.equals(op.d_inPin);
	}

	public int hashCode() {
		// The constant separates AMathOp hashes from other AControl types; equal objects still
		// hash equal because every added term comes from a field that equals compares.
		return super.hashCode() + 246563820
			+ d_inPin.hashCode()
			+ d_measureInfo.hashCode();
	}

}
