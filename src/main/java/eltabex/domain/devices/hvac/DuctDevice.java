/*
 * Gives a duct measurement device a location in the scene: the device's quantity is searched for
 * its first duct, and that duct's end nodes are turned into a point. A duct with one end node
 * gives that node's point, and a duct with two or more gives the midpoint of its first two. Any
 * missing piece (no object quantity, no duct, no nodes, or a node without coordinates) yields the
 * empty geometry, and the last three also log an error. Restore and imprint reuse the base class's
 * state copying.
 */
package eltabex.domain.devices.hvac;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.util.theUtil;

public class DuctDevice extends HvacDevice {
	static final long	serialVersionUID = 1L;


	public DuctDevice(String devcId, IQuantity msr) { super(devcId, msr); }


	@Override
	public IGeom getDevcGeom() {
		// The duct is among the objects the quantity is measured for; without one there is no
		// location to show and the device draws nothing.
		if (!(getQuantity() instanceof ObjectQuantity<?> quant))	return EmptyGeom.INSTANCE;
		Collection<HvacDuct>	ducts	= theUtil.filter(Arrays.asList(quant.objects), HvacDuct.class);
		if (ducts.isEmpty())	return EmptyGeom.INSTANCE;

		// Only the first duct found is used; any further ducts in the quantity are ignored.
		HvacDuct	duct	= ducts.iterator().next();

		@SuppressWarnings("unchecked")
		List<HvacNode>	endNodes	= (List<HvacNode>) duct.getProp("NODE_ID");
		if (endNodes == null || endNodes.isEmpty() || endNodes.get(0) == null) {
			System.err.printf("[x] Unable to find location for DUCT (%s)%n", duct.getName());
			return EmptyGeom.INSTANCE;
		}
		else if (endNodes.size() < 2) {
			Point3d	pt	= getPointForNode(endNodes.get(0));
			if (pt != null)	return new Point(pt);
			else			System.err.printf("[xx] Unable to find location for DUCT (%s)%n", duct.getName());
		} else {
			// Only the first two nodes matter. For example, ends at (0,0,0) and (2,4,0) give the
			// point (1,2,0).
			Point3d	ptA	= getPointForNode(endNodes.get(0));
			Point3d	ptB	= getPointForNode(endNodes.get(1));
			if (ptA != null && ptB != null) {
				Point3d	p	= Util3D.getMidPoint(ptA, ptB);
				return new Point(p);
			} else	System.err.printf("[xxx] Unable to find location for DUCT (%s)%n", duct.getName());
		}
		return EmptyGeom.INSTANCE;
	}

	@Override
	public IDevice getRestoreObject() { return IImprintable.imprintOn(new DuctDevice(getName(), getQuantity()), this); }

	@Override
	public void imprint(IDevice refObject) { super.imprint(refObject); }
}
