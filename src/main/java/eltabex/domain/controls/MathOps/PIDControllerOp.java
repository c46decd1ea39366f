package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that represents a PID controller.
 */
public class PIDControllerOp extends ASingleInputMathOp {
	static final long serialVersionUID = 1;

	// Fields
	/** Proportional gain */
	private double d_propGain;

	/** Integral gain */
	private double d_intGain;

	/** Derivative gain */
	private double d_derivGain;

	/** Target value */
	private double d_targetValue;


	/**
	 * All gains and the target start at 0.0 until set.
	 */
	public PIDControllerOp() { }

	
	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Must follow defaultReadObject, which fills the pin fields this call repairs.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}

	
	public void setTargetValue(double tv) {
		d_targetValue = tv;
		changedEvt();
	}
	public double getTargetValue() {
		return d_targetValue;
	}

	public void setProportionalGain(double p) {
		d_propGain = p;
		changedEvt();
	}
	public double getProportionalGain() {
		return d_propGain;
	}

	public void setIntegralGain(double i) {
		d_intGain = i;
		changedEvt();
	}
	public double getIntegralGain() {
		return d_intGain;
	}

	public void setDerivativeGain(double d) {
		d_derivGain = d;
		changedEvt();
	}
	public double getDerivativeGain() {
		return d_derivGain;
	}

	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("pid");
	}

	// LObject overrides

	public boolean equals(Object obj) {
		if (!(obj instanceof PIDControllerOp))
			return false;
		PIDControllerOp op = (PIDControllerOp)obj;

		// Gains and the target value are compared with ==, so NaN values never compare equal and
		// 0.0 equals -0.0.
		return super.equals(obj)
			&& d_targetValue == op.d_targetValue
			&& d_propGain == op.d_propGain
			&& d_derivGain == op.d_derivGain
			&& d_intGain == op.d_intGain;
	}

	public int hashCode() {
		// Hash uses the three gains and the target value, as equals does; Double.hashCode tells
		// 0.0 from -0.0 although == does not.
		return super.hashCode() + 148135147
			+ Double.hashCode(d_targetValue)
			+ Double.hashCode(d_propGain)
			+ Double.hashCode(d_intGain)
			+ Double.hashCode(d_derivGain);
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
