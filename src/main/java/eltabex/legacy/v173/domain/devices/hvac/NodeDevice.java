/*
 * Places an HVAC device that measures at a node. getDevcGeom requires an ObjectQuantity and keeps
 * the HvacNode objects it measures. It returns a Point at the first node's XYZ position.
 * Pressure-difference quantities span two nodes and get no geometry. On deserialization,
 * readResolve substitutes an eltabex.domain.devices.hvac.NodeDevice with the same name, quantity,
 * derived geometry, tags and FDS properties.
 */
package eltabex.legacy.v173.domain.devices.hvac;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;

import eltabex.domain.devices.IDevice;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.util.theUtil;

public class NodeDevice extends HvacDevice {

    static final long serialVersionUID = 1;

    public NodeDevice(final String devcId, final IQuantity msr) {
        super(devcId, msr);
    }

    @Override
    public IGeom getDevcGeom() {
        // The node is among the objects the quantity is measured for.
        if (!(getQuantity() instanceof ObjectQuantity<?> quant)) {
            return EmptyGeom.INSTANCE;
        }
        final Collection<HvacNode> nodes = theUtil.filter(
            Arrays.asList(quant.objects),
            HvacNode.class
        );
        if (nodes.isEmpty()) {
            return EmptyGeom.INSTANCE;
        }
        // A pressure difference is expected to have exactly two nodes, and the assertion checks
        // this only when assertions are enabled. It then falls through to empty geometry.
        if (getQuantity().get() == Quantity.HVAC_NODE_PRESSURE_DIFFERENCE) {
            assert nodes.size() == 2;
        }
        else {
            // For other quantities, only the first node is used, even if several are present.
            final HvacNode node = nodes.iterator().next();
            final Point3d pt = getPointForNode(node);
            if (pt != null) {
                return new Point(pt);
            }
            // The node has no XYZ position, so an error is printed and empty geometry is returned.
            System.err.printf("[x] Unable to find location for NodeDevice (%s)%n", node.getName());
        }
        return EmptyGeom.INSTANCE;
    }

    private Object readResolve()
    throws ObjectStreamException {
        final eltabex.domain.devices.hvac.NodeDevice modernDevc = new eltabex.domain.devices.hvac.NodeDevice(
            getName(),
            getQuantity()
        );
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
