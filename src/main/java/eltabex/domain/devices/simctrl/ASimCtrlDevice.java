/*
 * Base for simulation-control devices that have no geometry and a single logic input pin. They
 * draw nothing, report an empty geometry node and ignore geometry edits. They record under the
 * custom FDS type "CTRL". Cloning gives each copy its own input pin bound to that copy. Imprinting
 * restores the existing pin's state from the reference device instead of replacing the pin object.
 */
package eltabex.domain.devices.simctrl;

import java.util.Collection;

import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;

public abstract class ASimCtrlDevice extends ADevice implements ISinkDevice, ISimCtrlDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;
    
    //MEMBERS////////////////////////////////////////////////////////////////////////////
    private IInPin d_inPin = new OneLogicInPin(this);
    //CONSTRUCTOR//////////////////////////////////////////////////////////////////////
    public ASimCtrlDevice (String name) {
        // The input pin is created by the field initializer with this device as its owner, before
        // this constructor body runs.
        super(name);
    }
    //CLONING///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Object clone () {
        // Replaces the copied pin reference so the clone does not share the original's pin;
        // clone(clone) makes the new pin for the copy rather than the original.
        ASimCtrlDevice clone = (ASimCtrlDevice)super.clone();
        clone.d_inPin = (IInPin)d_inPin.clone(clone);
        return clone;
    }
    //EQUALITY OVERRIDES///////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // Two devices are equal only if their input pins are equal too, as well as the superclass
        // state.
        return 
            (obj instanceof ASimCtrlDevice) &&
            super.equals(obj) &&
            d_inPin.equals(((ASimCtrlDevice)obj).d_inPin);
    }
    //ABSTRACT INERFACE IMPLEMENTATION/////////////////////////////////////////////////////
    //IFDSRecorder
    @Override
    public void getCustomFDSTypes (Collection<String> recTypes) {
        // Adds to the caller's collection rather than returning a new one, so subclasses and
        // callers can gather several types together.
        recTypes.add("CTRL");
    }
    //ISinkDevice
    @Override
    public IInPin getInputPin () {
        return d_inPin;
    }
    //IDisplayableObject /////////////////////////////////////////////////////////////////////////
    @Override
    public DisplayGeom getDisplayGeom (IDisplayProps drawProps) {
        // With no geometry there is nothing to draw, so the shared EMPTY display geometry is
        // returned.
        return DisplayGeom.EMPTY;
    }
    //IGeomObject
    @Override
    public IGeomNode getGeom () {
        return GeomNodeUtil.EMPTY_NODE;
    }
    @Override 
    public void setGeom (IGeomNode geom) {
        /*Do nothing.*/
    }
    //  IImprintable ////////////////////////////////////////////////////////////////////////////
    @Override
    public void imprint (IDevice refObject) {
        // The cast throws ClassCastException if refObject is not an ASimCtrlDevice. The pin keeps
        // its identity and only its state is copied from the reference pin.
        pauseUpdates();
        super.imprint(refObject);
        ASimCtrlDevice simCtrlDevc = (ASimCtrlDevice)refObject;
        //Imprint the in pin:
        getInputPin().restoreFrom(simCtrlDevc.getInputPin());
        changedEvt();
        resumeUpdates();
    }
}
