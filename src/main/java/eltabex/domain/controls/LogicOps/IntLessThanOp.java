package eltabex.domain.controls.LogicOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Controller that sets the output state to true if the integer value of 
 * device that can output integer values of a read-only device is less than
 * a supplied value
 */
public class IntLessThanOp extends AIntCompareOp {

	static final long serialVersionUID = 1l;
	
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    /**
     * Constructor
     * @param expectedVal the second value to compare, the first value is the
     *            integer corresponding to the read state of a device
     */
    public IntLessThanOp(int expectedVal) {
		// Output is true when the device's integer reading < expectedVal.
		super(expectedVal);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("less");
	}

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IntLessThanOp && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The constant separates this hash from the other integer comparison types sharing base
        // fields.
        return super.hashCode() + 137645455;
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

}
