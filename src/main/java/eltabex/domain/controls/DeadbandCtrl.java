package eltabex.domain.controls;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.units.UnitDouble;

/**
 * Controller to enforce a "deadband"; the bounds take on the unit of the
 * input.  For example, a fan may be on until the
 * ambient temperature drops below a certain value and may not turn on
 * again until the temperature exceeds a certain higher value
 */
public class DeadbandCtrl extends AControl {

    static final long serialVersionUID = 1l;
    /**
     * Indicates that output is initially tripped if the input drops
     * below the lower bound
     */
    public static final int TRIP_LOWER = 0;
    /**
     * Indicates that output is initially tripped if the input exceeds
     * the upper bound
     */
    public static final int TRIP_UPPER = 1;

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        // Runs after the default read so the pins already exist when they are repaired.
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }

    private IInPin d_inPin;
    private IOutPin d_outPin;
    private int d_tripDir;
    private UnitDouble d_lowerBound;
    private UnitDouble d_upperBound;

    public DeadbandCtrl() {
        // The no-argument form leaves both bounds null, so equals, hashCode and a change of input
        // unit throw until bounds are supplied.
        this(TRIP_LOWER, null, null);
    }

    public DeadbandCtrl(int tripDir, UnitDouble lowerBound,
            UnitDouble upperBound) {
        d_tripDir = tripDir;
        d_lowerBound = lowerBound;
        d_upperBound = upperBound;
        d_inPin = new AOneDoubleInPin(this) {

            static final long serialVersionUID = -8988340789408151109L;

            @Override
            public void updateInputUnit(Unit newUnit) {
                // Reinterpret converts the bounds into the new unit, so a bound keeps its physical
                // meaning when the input's unit changes.
                d_lowerBound = d_lowerBound.reinterpret(newUnit);
                d_upperBound = d_upperBound.reinterpret(newUnit);
                changedEvt();
            }

            @Override
            protected void changeInputUnit(Unit unit) {
                // Unlike updateInputUnit, this keeps the bare numbers and relabels them, so 50 in
                // one unit becomes 50 in the new unit.
                d_lowerBound = new UnitDouble(d_lowerBound.getValueNoUnit(), unit);
                d_upperBound = new UnitDouble(d_upperBound.getValueNoUnit(), unit);
                changedEvt();
            }

        };
        d_outPin = new LogicOutPin(this);
    }

    @Override
    protected String getDefaultName() {
        return Intl.intl("deadband");
    }

    @Override
    public Object clone() {
        DeadbandCtrl clone = (DeadbandCtrl) super.clone();
        // Pins hold a reference to their owning control, so each clone needs its own pins bound to
        // it; sharing them would wire both controls to one pin.
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = (IOutPin) d_outPin.clone(clone);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeadbandCtrl)) {
            return false;
        }
        DeadbandCtrl ctrl = (DeadbandCtrl) obj;
        // The output pin is left out of equality and hashing, so two deadbands compare on trip
        // direction, bounds and input pin only.
        return super.equals(obj) && d_tripDir == ctrl.d_tripDir
                && d_lowerBound.equals(ctrl.d_lowerBound)
                && d_upperBound.equals(ctrl.d_upperBound)
                && d_inPin.equals(ctrl.d_inPin);
    }

    @Override
    public int hashCode() {
        // The fixed constant keeps this hash apart from other control types that share the same
        // fields.
        return super.hashCode() + 215774 + d_inPin.hashCode() + d_tripDir
                + d_lowerBound.hashCode() + d_upperBound.hashCode();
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

    @Override
    public boolean isWire() {
        return false;
    }

    /**
     * Get the direction that output is tripped initially
     * 
     * @return TRIP_LOWER or TRIP_UPPER
     */
    public int getTripDirection() {
        return d_tripDir;
    }

    /**
     * Get the lower bound of this deadband
     * 
     * @return lower bound
     */
    public UnitDouble getLowerBound() {
        return d_lowerBound;
    }

    /**
     * Get the upper bound of this deadband
     * 
     * @return upper bound
     */
    public UnitDouble getUpperBound() {
        return d_upperBound;
    }

}
