/*
 * Models a measuring device fixed to a point on a solid surface, recording a solid quantity there.
 * The location is stored as an attached point and converted to a free point only when one is asked
 * for. Geometry edits arrive through either setGeom overload and end in setLocation, which stores
 * the location and fires a change event. Drawing wraps the current point geometry in a node with
 * one shared vertex style. getRestoreObject builds a fresh device and imprints this one onto it;
 * imprint copies the superclass state and then the location, bracketed by pauseUpdates and
 * resumeUpdates.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Predicate;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.AttachedPointGeom;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.domain.quantity.QuantityUtil;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

public class SolidPointMeasurer extends AMeasuringDevc implements IAttachedPointDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;

    //MEMBERS//////////////////////////////////////////////////////////////////////////////////
    private AttachedPointLoc d_loc;
    //CONSTRUCTOR//////////////////////////////////////////////////////////////////////////////
    public SolidPointMeasurer (String name, IQuantity measurement, AttachedPointLoc loc) {
        super(name, measurement);
        d_loc = loc;
    }
    //EQUALITY OVERRIDES///////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // The instanceof test also lets subclasses match. The location is compared with
        // Objects.equals, so two devices that both have a null location count as equal on that
        // field.
        return (obj instanceof SolidPointMeasurer) && super.equals(obj) && Objects.equals(d_loc, ((SolidPointMeasurer)obj).d_loc);
    }
    //ABSTRACT INTERFACE IMPLEMENTATION////////////////////////////////////////////////////////
    //  IAttachedPointDevice ///////////////////////////////////////////////////////////////////
    @Override
    public FreePointLoc getLocation () {
        // The conversion runs on every call, so callers get a free point that is not stored here;
        // d_loc must be non-null or this throws a NullPointerException.
        return d_loc.toFreePoint();
    }
    @Override
    public AttachedPointLoc getAttachedLocation () {
        return d_loc;
    }
    @Override
    public void setLocation (AttachedPointLoc loc) {
        // The location is stored before changedEvt fires, so listeners that read it back see the
        // new value.
        d_loc = loc;
        changedEvt();
    }
    //  IMeasuringDev ///////////////////////////////////////////////////////////////////////
    public static QuantityType getQuantityType () {
        // This descriptor and the output type below are static, so filters can be built without an
        // instance.
        return QuantityType.SOLID;
    }
    public static long getOutputType () {
        return 1L;
    }
    public static java.util.function.Predicate<Quantity> getQuantityFilter () {
        // Builds a new filter on each call from the output type and the SOLID quantity type, so
        // both must match for a quantity to pass.
        return new QuantityUtil.TypeFilter(getOutputType(), getQuantityType());
    }
    //  IDisplayableObject /////////////////////////////////////////////////////////////////////////
    private static final IPrimProps s_primProps = new IPrimProps.Vertex(new Color(.7f, .7f, 0.0f), 10.0);
    /**
     * Builds fresh geometry on each call but reuses the single static vertex style: yellowish,
     * size 10.
     */
    @Override 
    public DisplayGeom getDisplayGeom (IDisplayProps drawProps) {
        return new DisplayGeom(this.getGeom(), SolidPointMeasurer.s_primProps);
    }
    //  IGeomObject ////////////////////////////////////////////////////////////////////////////
    @Override
    public IGeomNode getGeom () {
        // The node holds a single point geometry built from the current location.
        return GeomNodeUtil.newNode(getPointGeom());
    }
    public IGeom getPointGeom () {
        // A new geometry object is made from d_loc on each call, so changing it later does not
        // move this device.
        return new AttachedPointGeom(d_loc);
    }
    @Override 
    public void setGeom (IGeomNode geom) {
        // Nested nodes are flattened and their local geometry is handed to the IGeom overload,
        // which decides how to apply it.
        setGeom(geom.flatten().getLocalGeom());
    }
    public void setGeom (IGeom geom) {
        // An AttachedPointGeom replaces the whole location, attachment included. A plain Point
        // keeps the current attachment and moves only the coordinates through d_loc.setLoc. Any
        // other geometry type is ignored without error.
        if (geom instanceof AttachedPointGeom p) {
            setLocation(p.loc);
        } else if (geom instanceof Point) {
            setLocation(d_loc.setLoc(((Point)geom).loc));
        }
    }
    //  IImprintable ////////////////////////////////////////////////////////////////////////////
    @Override
    public eltabex.domain.devices.IDevice getRestoreObject() {
        // The new device copies this name and quantity but starts with a default attached
        // location, which imprintOn then overwrites from this device.
        return IImprintable.imprintOn(new SolidPointMeasurer(getName(), getQuantity(), new AttachedPointLoc()), this);
    }
    @Override
    public void imprint(eltabex.domain.devices.IDevice refObject) {
        pauseUpdates();
        super.imprint(refObject);
        // The cast throws ClassCastException if refObject is not a SolidPointMeasurer. setLocation
        // below already fires one change event, and the changedEvt after it fires another before
        // updates resume.
        SolidPointMeasurer sDev = (SolidPointMeasurer)refObject;
        setLocation(sDev.getAttachedLocation());
        changedEvt();
        resumeUpdates();
    }
}
