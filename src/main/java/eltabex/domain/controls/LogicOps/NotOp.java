/*
 * Control with one logic input pin and one logic output pin, named through the "invert" key. It is
 * never treated as a wire and reports that its output does not latch. Cloning gives the copy its
 * own pins, while equals, hashCode and isEquiv use only the superclass state plus the input pin.
 */
package eltabex.domain.controls.LogicOps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.controls.AControl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Controller that sets the output state to the logical complement of the
 * input
 */
public class NotOp extends AControl implements ILatchable {

    static final long serialVersionUID = 1l;

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        // Default fields must be read before the pin helper runs, since it is handed this control
        // with its restored pins.
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    @Override
    protected String getDefaultName() {
        return Intl.intl("invert");
    }

    private IInPin d_inPin = new OneLogicInPin(this);
    private IOutPin d_outPin = new LogicOutPin(this);

    @Override
    public boolean latches(ILogicOutPin pin) {
        // Answers false for every pin passed in.
        return false;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    @Override
    public IInPin getInputPin() {
        return d_inPin;
    }

    @Override
    public Object clone() {
        NotOp clone = (NotOp) super.clone();
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        // Both pins are copied with the clone as owner, so the original and the copy share no pin.
        clone.d_outPin = (IOutPin) d_outPin.clone(clone);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NotOp)) {
            return false;
        }
        NotOp op = (NotOp) obj;
        return super.equals(obj) && d_inPin.equals(op.d_inPin);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + 5517967 + d_inPin.hashCode();
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

    @Override
    public boolean isWire() {
        // Unlike AndOp and OrOp, this ignores the connection count and always answers false.
        return false;
    }

}
