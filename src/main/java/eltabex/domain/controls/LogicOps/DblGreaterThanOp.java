package eltabex.domain.controls.LogicOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.units.UnitDouble;

/**
 * Controller that sets the output state to true if the value of a read-only
 * device exceeds a supplied value
 */
public class DblGreaterThanOp extends ADblCompareOp {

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
    public DblGreaterThanOp(UnitDouble expectedVal) {
        // The reading from the input device is the left operand, so output is true when reading >
        // expectedVal.
        super(expectedVal);
    }

    @Override
    protected String getDefaultName() {
        return Intl.intl("greater");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DblGreaterThanOp && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The constant separates this hash from the other comparison types built on the same base
        // fields.
        return super.hashCode() + 53780365;
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

}
