/*
 * Abstract base for devices that measure an HVAC quantity. It keeps that quantity in d_msr and
 * derives geometry from it instead of storing any. setGeom ignores its argument, and getGeom wraps
 * the subclass's getDevcGeom in a new node on every call. Display geometry is always empty.
 * getPointForNode converts a node's XYZ property to metres for subclasses. The IDirectDependent
 * overrides first run ADevice's handling, then apply dependency tracking and replacement to d_msr
 * through the inner QuantReplacer.
 */
package eltabex.legacy.v173.domain.devices.hvac;

import java.util.Set;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ADevice;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.QuantityReplacer;
import eltabex.domain.quantity.QuantityUtil;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.units.UnitPoint3D;

/**
 * Represents an HVAC Device.
 */
public abstract
class HvacDevice extends ADevice implements IDirectDependent {

    static final long serialVersionUID = 1;

    /**
     * The measured quantity. It is changed by setQuantity or by a dependency replacement, and
     * takeDepSnapshot expects it to be non-null.
     */
    private IQuantity d_msr;

    public HvacDevice(final String name, final IQuantity msr) {
        super(name);
        d_msr = msr;
    }

    public IQuantity getQuantity() {
        return d_msr;
    }

    public void setQuantity(final IQuantity msr) {
        d_msr = msr;
    }

    /**
     * The geom of an HVAC device is not used.
     */
    @Override
    public void setGeom(final IGeomNode geom) {
    }

    /**
     * The geom is derived from the device's HVAC element.
     */
    @Override
    public IGeomNode getGeom() {
        // Rebuilt on each call, so the result reflects the HVAC element's current node positions.
        return GeomNodeUtil.newNode(getDevcGeom());
    }

    protected abstract IGeom getDevcGeom();

    @Override
    public DisplayGeom getDisplayGeom(final IDisplayProps props) {
        return DisplayGeom.EMPTY;
    }

    public static Point3d getPointForNode(final HvacNode n) {
        // A null result tells callers that the location is unknown; subclasses then fall back to
        // empty geometry.
        if (n == null || (n.getProp("XYZ") == null)) {
            return null;
        }
        // XYZ must hold a UnitPoint3D, otherwise the cast throws. The value is expressed in
        // metres.
        return (((UnitPoint3D)n.getProp("XYZ")).getPoint3dValue(SI.METER));
    }

    public static boolean isValidQuantity(final IQuantity msr) {
        // msr must be non-null and must return a quantity whose type carries the hvac flag.
        return msr.get().quantityType.hvac;
    }

    /*************** implements IDirectDependent interface **************/

    @Override
    public void takeDepSnapshot(final DepList deps) {
        super.takeDepSnapshot(deps);
        assert d_msr != null;
        // Records the quantity as a strong dependency, so it is tracked together with the base
        // device's dependencies.
        QuantityUtil.takeDepSnapshot(deps, DLink.STRONG, d_msr);
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(
        final T old,
        final Set<T> objs
    ) {
        super.removeInvalidReplacements(old, objs);
        // The inner replacer reaches d_msr directly, so valid replacements are judged against this
        // device's quantity.
        new QuantReplacer().removeInvalidReplacements(old, objs, d_msr);
    }

    @Override
    public void taskReplaceDep(
        final UndoFramework.UndoSession undo,
        final IPyroObject old,
        final IPyroObject replacement
    ) {
        super.taskReplaceDep(undo, old, replacement);
        new QuantReplacer().taskReplaceDep(undo, old, replacement, d_msr);
    }

    private
    class QuantReplacer extends QuantityReplacer {

        @Override
        protected void taskReplaceQuant(
            final UndoFramework.UndoSession undo,
            final IQuantity oldMsr,
            final IQuantity newMsr
        ) {
            // The change runs inside the undo session. The callback writes the new quantity and
            // fires changedEvt so that listeners see it.
            Tasks.taskReplaceRef(
                undo, oldMsr, newMsr, (val) -> {
                    d_msr = val;
                    changedEvt();
                }
            );
        }
    }
}
