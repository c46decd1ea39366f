/*
 * A sprayer that also takes one logic input pin, so it both sends the inherited nozzle alarm and
 * accepts a signal. Clone, equality and imprint each call the ASprayer version first and then
 * handle the input pin.
 */
package eltabex.domain.devices.sprayers;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

public class Nozzle extends ASprayer implements ISinkDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;

    //MEMBERS/////////////////////////////////////////////////////////////////////////////////
    private IInPin d_inPin = new OneLogicInPin(this);
    //CONSTRUCTOR/////////////////////////////////////////////////////////////////////////////
    public Nozzle (final String name, final SprayModel desc) {
        // Starts at a default FreePointLoc when no location is given.
        this(name, desc, new FreePointLoc());
    }
    public Nozzle (String name, SprayModel desc, FreePointLoc loc) {
        super(name, desc, loc);
    }

    //Clone override//////////////////////////////////////////////////////////////////////////
    @Override
    public Nozzle clone () {
        // The ASprayer clone has already given the copy its own alarm pin; here the input pin is
        // likewise replaced with one made for the clone.
        Nozzle clone = (Nozzle)super.clone();
        clone.d_inPin = (IInPin)d_inPin.clone(clone);
        return clone;
    }

    //ISINK IMPLEMENTAION ///////////////////////////////////////////////////////////////////////////
    @Override
    public IInPin getInputPin () {
        return d_inPin;
    }
    
    //EOUALITY///////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // Equality adds the input pin to the ASprayer checks; the alarm pin is still not compared.
        if (!(obj instanceof Nozzle)) return false;
        Nozzle nozzle = (Nozzle)obj;
        return super.equals(obj) && d_inPin.equals(nozzle.d_inPin);
    }
    //IIMPRINTABLE /////////////////////////////////////////////////////////////////////
    @Override
    public eltabex.domain.devices.IDevice getRestoreObject () {
        // The new nozzle is built with a clone of the current spray model, so getSprayModel must
        // be non-null here or this throws. imprintOn then applies this nozzle's state.
        return IImprintable.imprintOn(new Nozzle(getName(), (SprayModel)getSprayModel().clone()), this);
    }
    @Override
    public void imprint (eltabex.domain.devices.IDevice refObject) {
        pauseUpdates();
        super.imprint(refObject);
        //Imprint in pin:
        Nozzle refNozzle = (Nozzle)refObject;
        // The cast above throws ClassCastException for a non-Nozzle. The pin keeps its identity
        // and its state is copied from the reference nozzle's pin.
        getInputPin().restoreFrom(refNozzle.getInputPin());
        changedEvt();
        resumeUpdates();
    }
    
}
