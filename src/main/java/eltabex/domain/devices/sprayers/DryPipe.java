/*
 * Models a signal device with no geometry that joins a multi-input logic pin to a single logic
 * output pin and holds a depressurization delay, 30 seconds by default. Geometry, display and text
 * rendering are all empty. After default deserialization it passes itself to a helper that fixes
 * inconsistent signal pins in older files. Cloning gives the copy its own pins. imprint restores
 * both pins' state and the delay.
 */
package eltabex.domain.devices.sprayers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.MultiLogicInPin;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.text.RenderString;
import thunderheadeng.units.UnitDouble;

public class DryPipe extends ADevice implements ISourceDevice, ISinkDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;

    //Members////////////////////////////////////////////////////////////////////////
    private MultiLogicInPin d_inPin;
    private LogicOutPin d_outPin;
    private UnitDouble d_depressDelay;
    
    //CONSTRUCTOR//////////////////////////////////////////////////////////////////////
    public DryPipe (String name) {
        // The one-argument constructor uses a 30 second delay in SI seconds.
        this(name, new UnitDouble(30.0, SI.SECOND));
    }
    public DryPipe (String name, UnitDouble depressurizeDelay) {
        super(name);
        d_depressDelay = depressurizeDelay;
        // Both pins are bound to this device as their owner when they are created.
        d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
        d_outPin = new LogicOutPin(this);
    }
    //SERIALIZATIO NORVERRIDE FOR LOADING PRE-1.8.0 INCONSISTENT SIGNAL PIN ATTACHMENTS //////////////////////////////////////////////////////////////////////////////
    private void readObject (ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // Runs after defaultReadObject, so the pin fields are already filled when the helper
        // inspects them.
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }
    //CLONE OVERRIDE ////////////////////////////////////////////////////////////////////////////////
    @Override 
    public Object clone () {
        // Both pin references are replaced with pins made for the clone, so the copy and the
        // original do not share a pin.
        DryPipe clone = (DryPipe)super.clone();
        clone.d_inPin = (MultiLogicInPin)d_inPin.clone(clone);
        clone.d_outPin = d_outPin.clone(clone);
        return clone;
    }
    //EQUALITY OVERRIDES ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // The same-object shortcut skips the field checks. The output pin is not compared, only
        // the delay and the input pin. The delay must be non-null here.
        if (obj == this) return true;
        if (!(obj instanceof DryPipe)) return false;
        DryPipe pipe = (DryPipe)obj;
        return 
            super.equals(obj) && 
            d_depressDelay.equals(pipe.d_depressDelay) &&
            d_inPin.equals(pipe.d_inPin);
    }
    //ACCESSORS ////////////////////////////////////////////////////////////////////////////////
    public UnitDouble getDelay () {
        return d_depressDelay;
    }
    public void setDelay (UnitDouble delay) {
        // Any delay is accepted as given, null included, and then the change event fires.
        d_depressDelay = delay;
        changedEvt();
    }
    //ISinkDevice /////////////////////////////////////////////////////////////////////////////////
    @Override
    public MultiLogicInPin getInputPin () {
        return d_inPin;
    }
    //ISourceDevice ///////////////////////////////////////////////////////////////////////////////
    public LogicOutPin getOutputPin () {
        return d_outPin;
    }
    //  IOutPinElement ////////////////////////////////////////////////////////////////////////
    @Override
    public List<? extends IOutPin> getOutputPins () {
        // Wraps a new one-element array on each call; the list has a fixed size, so callers cannot
        // add or remove pins.
        return Arrays.asList(new LogicOutPin[] {d_outPin});
    }

    //IGeomObject
    @Override
    public IGeomNode getGeom () {
        // With no geometry there is nothing to return, so the shared empty node is used.
        return GeomNodeUtil.EMPTY_NODE;
    }
    @Override 
    public void setGeom (IGeomNode geom) {
        //Do nothing.
    }
    //IDisplayableObject
    @Override
    public DisplayGeom getDisplayGeom (IDisplayProps drawProps) {
        // Nothing is drawn for this device.
        return DisplayGeom.EMPTY;
    }
    //ITIMPRINTABLE////////////////////////////////////////////////////////////////////////////
    @Override
    public eltabex.domain.devices.IDevice getRestoreObject () {
        return IImprintable.imprintOn(new DryPipe(getName()), this);
    }
    @Override
    public void imprint (eltabex.domain.devices.IDevice refObject) {
        // The cast throws ClassCastException for any other device type. The pins keep their
        // identity and only their state is copied. setDelay fires one change event and the
        // trailing changedEvt fires a second.
        pauseUpdates();
        super.imprint(refObject);
        //Imprint in/out pins:
        DryPipe refDryPipe = (DryPipe)refObject;
        d_inPin.restoreFrom(refDryPipe.d_inPin);
        d_outPin.restoreFrom(refDryPipe.d_outPin);
        //Imprint delay:
        setDelay(refDryPipe.d_depressDelay);
        changedEvt();
        resumeUpdates();
    }

    @Override
    public List<RenderString> getStrings(IDisplayProps drawProps, Object3D geomRender) {
        // Returns an immutable empty list, so no labels are rendered for this device.
        return List.of();
    }
    
}
