package eltabex.domain.controls.LogicOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.units.UnitDouble;

/**
 * Controller that sets the output state to true if the value of a read-only
 * device is less than a supplied value
 */
public class DblLessThanOp extends ADblCompareOp {

	static final long serialVersionUID = 1l;

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    /**
     * Constructor
     * @param expectedVal the second value to compare, the first value is the
     *            reading of the device attached to the input pin
     */
    public DblLessThanOp(UnitDouble expectedVal) {
		// Output is true when the device reading < expectedVal.
		super(expectedVal);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("less");
	}

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DblLessThanOp && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The constant separates this hash from the other comparison types built on the same base
        // fields.
        return super.hashCode() + 422735;
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

}
