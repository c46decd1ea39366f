package eltabex.domain.controls.MathOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * MathOp that takes a percentile of its input value.
 */
public class PercentileOp extends ASingleInputMathOp {
	static final long serialVersionUID = 1;

	// Fields

	/** Percentile to take */
	private double d_percentile;


	public PercentileOp() { }


	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Must follow defaultReadObject, which fills the pin fields this call repairs.
		EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
	}


	public double getPercentile() {
		return d_percentile;
	}
	public void setPercentile(double percentile) {
		// Any double is stored as given; no range is enforced here.
		d_percentile = percentile;
		changedEvt();
	}

	// AMathOp implementation

	public String getDefaultName() {
		return Intl.intl("percentile");
	}

	// LObject overrides

	public boolean equals(Object obj) {
		// Uses ==, so a NaN percentile never equals itself and 0.0 equals -0.0.
		return (obj instanceof PercentileOp)
			&& super.equals(obj)
			&& ( d_percentile == ((PercentileOp)obj).d_percentile );
	}

	public int hashCode() {
		// Double.hashCode separates 0.0 from -0.0, which equals treats as equal.
		return super.hashCode() -927268416 + Double.hashCode(d_percentile);
	}

	// Old format comparison

	/** isEquiv is the same as equals */
	@Override
	public boolean isEquiv(Object obj) { return equals(obj); }
}
