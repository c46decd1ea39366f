/*
 * Logic op named through the "and" key, equal only to other AndOp instances that the superclass
 * also finds equal, with a hash built by adding a constant to the superclass hash.
 */
package eltabex.domain.controls.LogicOps;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Controller that sets the output state to true if all input pins are in the
 * true state
 */
public class AndOp extends ALogicOp {

	static final long serialVersionUID = 1l;

    @Override
	protected String getDefaultName() {
		return Intl.intl("and");
	}

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AndOp && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + 54851981;
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

    @Override
    public boolean isWire() {
        // Zero or one connection (sizes 0 and 1 are below 2) reports a wire; two or more make it a
        // real gate.
        return getInputPin().getConnections().size() < 2;
    }
    
}
