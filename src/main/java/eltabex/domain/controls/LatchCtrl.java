/*
 * Logic control, marked deprecated, with one logic input pin and one logic output pin that always
 * reports its output as latching. Its isWire check inspects the single source feeding the input to
 * decide whether the control can be treated as a plain wire. Cloning gives the copy its own pins,
 * and equals, hashCode and isEquiv all rest on the superclass state plus the input pin.
 */
package eltabex.domain.controls;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.io.EltaBexObjectInputStream;

/**
 * @deprecated Logic pins have latch-like behavior
 */
@Deprecated
public class LatchCtrl extends AControl implements ILatchable {

    static final long serialVersionUID = 1l;

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        // Default fields are read first so the pin helper is handed this control with its pins
        // already restored.
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    /**
     * Both pins are created with this control as owner; only the input pin takes part in equals
     * and hashCode.
     */
    private IInPin d_inPin = new OneLogicInPin(this);
    private LogicOutPin d_outPin = new LogicOutPin(this);

    @Override
    protected String getDefaultName() {
        return Intl.intl("latch");
    }

    @Override
    public boolean latches(ILogicOutPin outPin) {
        // Answers true for every pin passed in, not just d_outPin.
        return true;
    }

    @Override
    public boolean isWire() {
        // True only with exactly one connection whose source is a Timer, another LatchCtrl, or a
        // CustomCtrl with one trip value whose own single connection comes from a Clock; zero
        // connections or two or more give false.
        if (getInputPin().getConnections().size() == 1) {
            ISignalSource src = getInputPin().getConnectedSources()
                    .iterator().next();
            if (src instanceof Timer) {
                return true;
            } else if (src instanceof CustomCtrl) {
                CustomCtrl custom = (CustomCtrl) src;
                if (custom.getTripValues().size() == 1
                        && custom.getInputPin().getConnections().size() == 1
                        && custom.getInputPin().getConnectedSources().iterator().next() instanceof Clock) {
                    return true;
                }
            } else if (src instanceof LatchCtrl) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() {
        LatchCtrl clone = (LatchCtrl) super.clone();
        // Pins are copied with the clone as owner, so the original and the copy never share a pin.
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = d_outPin.clone(clone);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LatchCtrl)) {
            return false;
        }
        LatchCtrl op = (LatchCtrl) obj;
        return super.equals(obj) && d_inPin.equals(op.d_inPin);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + 210174 + d_inPin.hashCode();
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

    @Override
    public IInPin getInputPin() {
        return d_inPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

}
