/*
 * A device with no geometry that exposes a logic alarm output, a time-valued quantity output and a
 * logic freeze input. Its trip time and flags live in an AlarmInfo. The constructor builds that
 * AlarmInfo from the trip time and TripFlags.toFlags(true, initiallyOn, false), then creates the
 * quantity and freeze pins through protected factory methods. readObject uses the same factories
 * to rebuild those pins when they are null after deserialization. clone gives the copy its own
 * pins owned by the copy, and imprint restores pins and alarm info from a reference timer.
 */
package eltabex.domain.devices.detectors;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.Intl;
import eltabex.domain.IImprintable;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.units.UnitDouble;

public class Timer extends ADevice implements IDetector, ILatchable, Cloneable{

    static final long serialVersionUID = 1L;

    /**
     * Created at field initialisation with this timer as owner. Unlike the other two pins,
     * readObject does not rebuild it.
     */
    private LogicOutPin d_alarmPin = new LogicOutPin(this);
    private IDoubleOutPin d_quantPin;
    private AlarmInfo d_alarmInfo;
    private OneLogicInPin d_freezePin;

    public Timer(final UnitDouble tripTime, final boolean initiallyOn){
        this(Intl.intl("TIMER"), tripTime, initiallyOn);
    }

    public Timer(final String name, final UnitDouble tripTime, final boolean initiallyOn){
        super(name);
        // The only store of setpoint and flags. setTripFlags does nothing, so flags change only
        // when imprint replaces this object.
        d_alarmInfo = new AlarmInfo(tripTime, TripFlags.toFlags(true, initiallyOn, false));
        d_quantPin = createQuantPin();
        d_freezePin = createFreezePin();
    }

    /**
     * Overridable factories. Both the constructor and readObject call them, so an override applies
     * to new and deserialized timers alike.
     */
    protected IDoubleOutPin createQuantPin(){
        return new DoubleOutPin(this, Intl.intl("TIME"), UnitSystem.TIME);
    }

    protected OneLogicInPin createFreezePin(){
        return new OneLogicInPin(this);
    }

    private void readObject(final ObjectInputStream stream)
        throws IOException, ClassNotFoundException{
        stream.defaultReadObject();
        // Rebuild a pin that came back null from the stream, so the getters never return null.
        if (d_quantPin == null){
            d_quantPin = createQuantPin();
        }
        if (d_freezePin == null){
            d_freezePin = createFreezePin();
        }
    }

    @Override
    public int hashCode(){
        // A fixed seed plus name, alarm info and freeze pin hashes; d_alarmInfo and d_freezePin
        // are the fields equals compares here.
        return 50330243
            + getName().hashCode()
            + d_alarmInfo.hashCode()
            + d_freezePin.hashCode();
    }

    @Override
    public boolean equals(final Object obj){
        if (obj == this){
            return true;
        }
        if (! (obj instanceof Timer)){
            return false;
        }
        Timer timer = (Timer) obj;
        return super.equals(obj)
                && d_alarmInfo.equals(timer.d_alarmInfo)
                && d_freezePin.equals(timer.d_freezePin);
    }

    @Override
    public Object clone(){
        // Each pin is cloned with the new timer as its owner, so the copy does not drive or read
        // through the original's pins. d_alarmInfo is not cloned here.
        Timer clone = (Timer) super.clone();
        clone.d_alarmPin = d_alarmPin.clone(clone);
        clone.d_quantPin = (IDoubleOutPin) (d_quantPin.clone(clone));
        clone.d_freezePin = (OneLogicInPin) (d_freezePin.clone(clone));
        return clone;
    }

    public AlarmInfo getAlarmInfo(){
        return d_alarmInfo;
    }

    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps drawProps){
        // No visible or editable geometry: display and geometry are empty, and setGeom ignores its
        // argument.
        return DisplayGeom.EMPTY;
    }

    @Override
    public IGeomNode getGeom(){
        return GeomNodeUtil.EMPTY_NODE;
    }

    @Override
    public void setGeom(IGeomNode geom){
    }

    @Override
    public OneLogicInPin getFreezePin(){
        return d_freezePin;
    }

    @Override
    public ILogicOutPin getAlarmPin(){
        return d_alarmPin;
    }

    @Override
    public IDoubleOutPin getQuantityPin(){
        return d_quantPin;
    }

    @Override
    public int getTripFlags(){
        return d_alarmInfo.tripFlags;
    }

    @Override
    public void setTripFlags(int tf){
    }

    @Override
    public boolean latches(ILogicOutPin pin){
        // Latching depends only on the alarm flags, so every pin gets the same answer.
        return TripFlags.latch(d_alarmInfo.tripFlags);
    }

    /**
     * Recreates a timer from the setpoint and initially-on bit, then hands it with this to
     * IImprintable.imprintOn for the rest of the state.
     */
    @Override
    public IDevice getRestoreObject(){
        // bit 2 of the trip flags holds the initially-on setting
        return IImprintable.imprintOn(new Timer(getName(), d_alarmInfo.setpoint, (d_alarmInfo.tripFlags & 2) != 0), this);
    }

    @Override
    public void imprint(IDevice refObject){
        // Existing pins are kept and refilled through restoreFrom rather than replaced, so their
        // owner stays this timer. The alarm info, by contrast, is taken by reference from
        // refTimer.
        pauseUpdates();
        super.imprint(refObject);
        Timer refTimer = (Timer) refObject;
        d_alarmPin.restoreFrom(refTimer.d_alarmPin);
        d_quantPin.restoreFrom(refTimer.d_quantPin);
        d_alarmInfo = refTimer.d_alarmInfo;
        d_freezePin.restoreFrom(refTimer.d_freezePin);
        changedEvt();
        resumeUpdates();
    }
}
