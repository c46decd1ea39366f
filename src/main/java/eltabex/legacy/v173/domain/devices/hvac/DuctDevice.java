/*
 * Places a duct-measuring HVAC device in 3D space. getDevcGeom takes the measured quantity as a
 * duct and reads its NODE_ID end nodes. It returns a Point at the only node, or at the midpoint of
 * the first two nodes; if it cannot, it returns EmptyGeom. HvacDevice.getGeom wraps that result,
 * so the device's location always follows its nodes' XYZ values. On deserialization, readResolve
 * substitutes an eltabex.domain.devices.hvac.DuctDevice with the same name, quantity, derived
 * geometry, tags and custom FDS properties.
 */
package eltabex.legacy.v173.domain.devices.hvac;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;

import eltabex.domain.devices.IDevice;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.util.theUtil;

public class DuctDevice extends HvacDevice {

    static final long serialVersionUID = 1;

    public DuctDevice(final String devcId, final IQuantity msr) {
        super(devcId, msr);
    }

    @Override
    public IGeom getDevcGeom() {
        // The one-element list holds the quantity itself, filtered to HvacDuct, so a quantity that
        // is not a duct leaves the collection empty.
        final Collection<HvacDuct> ducts = theUtil.filter(
            Arrays.asList(getQuantity()),
            HvacDuct.class
        );
        if (ducts.isEmpty()) {
            return EmptyGeom.INSTANCE;
        }
        final HvacDuct duct = ducts.iterator().next();
        @SuppressWarnings("unchecked")
        final List<HvacNode> endNodes = (List<HvacNode>)duct.getProp("NODE_ID");
        // A null list, an empty list or a null first node means there is no location to report, so
        // an error is printed and empty geometry is returned.
        if (endNodes == null || endNodes.isEmpty() || endNodes.get(0) == null) {
            System.err.printf("[x] Unable to find location for DUCT (%s)%n", duct.getName());
            return EmptyGeom.INSTANCE;
        }
        // A single end node places the device at that node. With two or more nodes, only the first
        // two are used.
        if (endNodes.size() < 2) {
            final Point3d pt = getPointForNode(endNodes.get(0));
            if (pt != null) {
                return new Point(pt);
            }
            System.err.printf("[xx] Unable to find location for DUCT (%s)%n", duct.getName());
        }
        else {
            final Point3d ptA = getPointForNode(endNodes.get(0));
            final Point3d ptB = getPointForNode(endNodes.get(1));
            if (ptA == null || ptB == null) {
                System.err.printf("[xxx] Unable to find location for DUCT (%s)%n", duct.getName());
            }
            else {
                final Point3d p = Util3D.getMidPoint(ptA, ptB);
                return new Point(p);
            }
        }
        // Reached only when a node lacks an XYZ property.
        return EmptyGeom.INSTANCE;
    }

    private Object readResolve()
    throws ObjectStreamException {
        final eltabex.domain.devices.hvac.DuctDevice modernDevc = new eltabex.domain.devices.hvac.DuctDevice(
            getName(),
            getQuantity()
        );
        // getGeom here is HvacDevice's derived node, built from the current node positions, not a
        // stored geometry.
        modernDevc.setGeom(getGeom());
        modernDevc.setTags(getTags());
        modernDevc.setCustomFDSProps(getCustomFDSProps());
        return modernDevc;
    }

    @Override
    public IDevice getRestoreObject() {
        return null;
    }

    @Override
    public void imprint(final IDevice refObject) {
    }
}
