/*
 * Gives a node measurement device a location from the first hvac node among its quantity's
 * objects, at that node's coordinates. A missing object quantity or node yields the empty
 * geometry, as does the two-node pressure-difference quantity. A node without coordinates also
 * logs an error. Restore and imprint reuse the base class's state copying.
 */
package eltabex.domain.devices.hvac;

import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;

import eltabex.domain.IImprintable;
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
	static final long	serialVersionUID = 1L;


	public NodeDevice(String devcId, IQuantity msr) { super(devcId, msr); }


	@Override
	public IGeom getDevcGeom() {
		// The node is among the objects the quantity is measured for; without one there is no
		// location and the device draws nothing.
		if (!(getQuantity() instanceof ObjectQuantity<?> quant))	return EmptyGeom.INSTANCE;
		Collection<HvacNode>	nodes	= theUtil.filter(Arrays.asList(quant.objects), HvacNode.class);
		if (nodes.isEmpty())	return EmptyGeom.INSTANCE;

		// Pressure difference spans two nodes, so no single point is picked and the method falls
		// through to the empty geometry.
		if (getQuantity().get() == Quantity.HVAC_NODE_PRESSURE_DIFFERENCE)
			assert nodes.size() == 2;
		else {
			// Of several nodes only the first found is used.
			HvacNode	node	= nodes.iterator().next();
			Point3d	pt	= getPointForNode(node);
			if (pt != null)		return new Point(pt);
			else				System.err.printf("[x] Unable to find location for NodeDevice (%s)%n", node.getName());
		}

		return EmptyGeom.INSTANCE;
	}

	@Override
	public IDevice getRestoreObject() { return IImprintable.imprintOn(new NodeDevice(getName(), getQuantity()), this); }

	@Override
	public void imprint(IDevice refObject) { super.imprint(refObject); }
}
