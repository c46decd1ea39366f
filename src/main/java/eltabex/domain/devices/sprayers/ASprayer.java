/*
 * Base for spraying devices placed at a free point. Each one holds a spray model, a location and a
 * logic alarm output pin labelled with the localized "NOZZLE" string. The spray model is listed as
 * a strong dependency and can be swapped through an undo session. Location changes from geometry
 * edits, transforms and imprinting all go through setLocation, which fires a change event.
 * Deserialization and cloning both leave the alarm pin present and tied to its own sprayer. The
 * device records under the FDS type "DEVC".
 */
package eltabex.domain.devices.sprayers;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Matrix4d;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.geometry.objs.BlockGeom;
import thunderheadeng.geometry.objs.IDOF;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

public abstract class ASprayer extends ADevice implements ISprayer, IDirectDependent, IFreePointDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;
    
    //MEMBERS///////////////////////////////////////////////////////////////////////////////
    /** The properties of the sprayer. */
    private SprayModel d_sprayDescription;

    /** The location of the sprayer. */
    private FreePointLoc d_location;   

    /** Out pin sent an alarm when the sprayer is active. */
    private LogicOutPin d_sprayAlarmPin;

    //CONSTRUCTOR//////////////////////////////////////////////////////////////////////////////
    public ASprayer (String name, SprayModel desc) {
        // Starts at a default FreePointLoc when no location is given.
        this(name, desc, new FreePointLoc());
    }
    public ASprayer (String name, SprayModel desc, FreePointLoc loc) {
        super(name);
        d_sprayDescription = desc;
        d_location = loc;
        // The alarm pin is created with this sprayer as its source, so getOutputPins always has
        // one pin to return.
        d_sprayAlarmPin = new LogicOutPin(this, Intl.intl("NOZZLE"));
    }
    //SERIALIZATION/////////////////////////////////////////////////////////////////////////
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields are read first so the pin can be checked. A stream with no pin gets a new one. A
        // pin read without an attached source is given this sprayer as its source.
        in.defaultReadObject();
        if (d_sprayAlarmPin == null)
            d_sprayAlarmPin = new LogicOutPin(this, Intl.intl("NOZZLE"));
        else {
            if (d_sprayAlarmPin.getAttachedSource() == null)
                d_sprayAlarmPin.setSource(this);
        }

    }
    //EQUALITY OVERRIDES ///////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // The alarm pin is not part of equality; only the superclass state, the spray model and
        // the location are compared, each null-tolerant.
        if (!(obj instanceof ASprayer)) return false;
        ASprayer spry = (ASprayer)obj;
        return 
            super.equals(obj) &&
            Objects.equals(d_sprayDescription, spry.d_sprayDescription) &&
            Objects.equals(d_location, spry.d_location);
    }
    //CLONE OVERRIDE///////////////////////////////////////////////////////////////////
    @Override
    public ASprayer clone () {
        // Gives the copy its own alarm pin made for the clone, so the two sprayers do not share
        // one output pin.
        ASprayer clone = (ASprayer)super.clone();
        clone.d_sprayAlarmPin = d_sprayAlarmPin.clone(clone);
        return clone;

    }
    //ABSTRACT INTERFACE IMPLEMENTATION ////////////////////////////////////////////////////////
    //  IOutPinElement ////////////////////////////////////////////////////////////////////////
    /** The spray alarm output pin. */
    @Override
    public List<? extends IOutPin> getOutputPins () {
        // Returns a one-element immutable list, so callers cannot add or remove output pins
        // through it.
        return Collections.singletonList(d_sprayAlarmPin);
    }

    public LogicOutPin getNozzleAlarmPin() {
        return d_sprayAlarmPin;
    }
    
    //  ISprayer //////////////////////////////////////////////////////////////////////////////
    @Override
    public FreePointLoc getLocation () {
        return d_location;
    }
    @Override
    public void setLocation (FreePointLoc loc) {
        d_location = loc;
        changedEvt();
    }
    public IDOF getDOF () {
        // The sprayer is a free point, so it reports the FREE degree of freedom.
        return IDOF.FREE;
    }
    protected void transform (Matrix4d xform) {
        // transform returns a new location, which goes through setLocation so a change event
        // fires.
        setLocation(d_location.transform(xform));
    }
    protected void imprintGeom (Object from) {
        // Copies the location reference straight from another ASprayer; any other type passed in
        // throws ClassCastException.
        setLocation(((ASprayer)from).d_location);
    }
    public SprayModel getSprayModel () {
        return d_sprayDescription;
    }
    public void setSprayModel (SprayModel desc) {
        // Any model, null included, is accepted; the change event fires afterwards.
        d_sprayDescription = desc;
        changedEvt();
    }
    //  IDirectDependent ///////////////////////////////////////////////////////////////////////////////////////
    @Override 
    public void takeDepSnapshot (DepList deps) {
        // A null spray model adds no link, so a sprayer without one has only the superclass
        // dependencies.
        super.takeDepSnapshot(deps);
        if (d_sprayDescription != null)
            deps.add(DLink.STRONG, d_sprayDescription);
    }
    @Override
    public<T extends IPyroObject> void removeInvalidReplacements (T old, Set<T> objs) {
        // After the superclass filtering, replacements for a spray model are narrowed with
        // Util.keepIfNullOrMatchesType using SprayModel.class.
        super.removeInvalidReplacements(old, objs);
        if (old instanceof eltabex.domain.devices.sprayers.SprayModel) Util.keepIfNullOrMatchesType(objs, eltabex.domain.devices.sprayers.SprayModel.class);
    }
    @Override
    public void taskReplaceDep (UndoFramework.UndoSession undo, IPyroObject old, IPyroObject replacement) {
        // The match is by identity, not equals. The assert only checks for null when assertions
        // are enabled. The replacement goes through Tasks.taskReplaceRef with setSprayModel as the
        // setter, and every other dependency goes to the superclass.
        if (old == d_sprayDescription) {
            assert replacement != null;
            Tasks.taskReplaceRef(undo, SprayModel.class, old, replacement, this::setSprayModel);
        } else super.taskReplaceDep(undo, old, replacement);
    }
    //  IDisplayableObject /////////////////////////////////////////////////////////////////////////
    private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.BLUE, 10.0);
    /**
     * Builds new node geometry on each call but shares one static blue vertex style of size 10
     * across all sprayers.
     */
    @Override
    public DisplayGeom getDisplayGeom (IDisplayProps drawProps) {
        return new DisplayGeom(this.getGeom(), ASprayer.s_primProps);
    }
    //  IGeomObject ////////////////////////////////////////////////////////////////////////////
    @Override
    public IGeomNode getGeom () {
        return GeomNodeUtil.newNode(getSprayerGeom());
    }
    public IGeom getSprayerGeom () {
        // The geometry is built from the current location on each call and is not kept.
        return new eltabex.domain.devices.FreePointGeom(d_location);
    }
    @Override 
    public void setGeom (IGeomNode geom) {
        setGeom(geom.flatten().getLocalGeom());
    }
    public void setGeom (IGeom geom) {
        // A FreePointGeom supplies a whole new location. A Point, LineSeg or BlockGeom is applied
        // through d_location.setGeom, which returns the new location. Any other geometry is
        // ignored without error.
        if (geom instanceof eltabex.domain.devices.FreePointGeom p) {
            setLocation(p.loc);
        } else if (geom instanceof Point || geom instanceof LineSeg || geom instanceof BlockGeom) {
            setLocation(d_location.setGeom(geom));
        }
    }
    //  IFDSRecorder ////////////////////////////////////////////////////////////////////////
    @Override
    public void getCustomFDSTypes (Collection<String> recTypes) {
        // Adds to the caller's collection, as the other FDS recorders do.
        recTypes.add("DEVC");
    }
    //  IImprintable ////////////////////////////////////////////////////////////////////////////
    @Override
    public void imprint (IDevice refObject) {
        // The cast throws ClassCastException if refObject is not an ASprayer. The model and
        // location setters each fire a change event. The pin keeps its identity and only its state
        // is copied from the reference pin.
        pauseUpdates();
        super.imprint(refObject);
        ASprayer refSprayer = (ASprayer)refObject;
        setSprayModel(refSprayer.d_sprayDescription);
        setLocation(refSprayer.d_location);
        d_sprayAlarmPin.restoreFrom(refSprayer.d_sprayAlarmPin);
        changedEvt();
        resumeUpdates();
    }
}
