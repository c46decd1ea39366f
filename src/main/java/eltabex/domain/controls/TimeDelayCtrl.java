/*
 * Logic control that holds one logic input pin, one logic output pin and a time delay. The delay
 * decides whether the control counts as a wire, and it takes part in equals and hashCode together
 * with the input pin and the superclass state. setTimeDelay stores a new delay and then raises a
 * change event; the output never reports latching.
 */
package eltabex.domain.controls;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.units.UnitDouble;

/**
 * Controller that passes its logic input on after a time delay; a zero
 * delay makes it behave like a wire
 */
public class TimeDelayCtrl extends AControl implements ILatchable {

	static final long serialVersionUID = 1l;

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }
	
    /**
     * Must be non-null: equals, hashCode and isWire all dereference it without a check.
     */
    private UnitDouble d_timeDelay;
    private IInPin d_inPin;
    private IOutPin d_outPin;
    
    /**
     * Constructor
     * @param timeDelay the delay applied to the input
     */
    public TimeDelayCtrl(UnitDouble timeDelay) {
        d_timeDelay = timeDelay;
        d_inPin = new OneLogicInPin(this);
        d_outPin = new LogicOutPin(this);
    }

    @Override
    protected String getDefaultName() {
        return Intl.intl("tdelay");
    }

    @Override
    public boolean latches(ILogicOutPin pin) {
        // Answers false for every pin passed in.
        return false;
    }

    @Override
    public Object clone() {
        TimeDelayCtrl clone = (TimeDelayCtrl)super.clone();
        clone.d_inPin = (IInPin)d_inPin.clone(clone);
        // Pins are copied with the clone as owner so the two controls share no pin.
        clone.d_outPin = (IOutPin) d_outPin.clone(clone);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TimeDelayCtrl)) {
            return false;
        }
        TimeDelayCtrl ctrl = (TimeDelayCtrl)obj;
        return super.equals(obj) && d_timeDelay.equals(ctrl.d_timeDelay) && d_inPin.equals(ctrl.d_inPin);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + 141726698 + d_inPin.hashCode() + d_timeDelay.hashCode();
    }

    @Override
    public boolean isEquiv(Object obj) {
        return equals(obj);
    }

    @Override
    public boolean isWire() {
        // The delay is converted to seconds before the exact zero test: 0 s gives a wire, while
        // 0.5 s or even a tiny positive value does not.
        return d_timeDelay.getValue(SI.SECOND) == 0;
    }

    @Override
    public IInPin getInputPin() {
        return d_inPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }
    
    /**
     * Set a new time delay for this control
     * @param timeDelay the new time delay
     */
    public void setTimeDelay(UnitDouble timeDelay) {
        d_timeDelay = timeDelay;
        // The event is raised after storing, so anything reacting to it sees the new delay.
        changedEvt();
    }
    
    /**
     * Get the time delay of this controller
     * @return the time delay
     */
    public UnitDouble getTimeDelay() {
        return d_timeDelay;
    }

}
