package eltabex.domain.controls.LogicOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Controller that sets the output state to true if the integer value of 
 * device that can output integer values of a read-only device equals a 
 * another value that is supplied
 */
public class IntEqualOp extends AIntCompareOp {

	static final long serialVersionUID = 1l;
	
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    /**
     * Constructor
     * @param expectedVal the value to compare to the value read by the device
     */
    public IntEqualOp(int expectedVal) {
		// Output is true when the device's integer reading equals expectedVal.
		super(expectedVal);
	}

	@Override
	protected String getDefaultName() {
		return Intl.intl("equal_to");
	}

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IntEqualOp && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The constant separates this hash from the other integer comparison types sharing base
        // fields.
        return super.hashCode() + 210079;
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

}
