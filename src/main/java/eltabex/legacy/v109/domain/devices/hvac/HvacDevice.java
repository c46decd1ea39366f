/*
 * Gives HVAC measuring devices a location in the 3D model that is worked out from the HVAC nodes
 * and ducts their quantity refers to, rather than stored. Each subclass reads the objects of its
 * ObjectQuantity and turns node XYZ properties into a point through getPointForNode. getGeom wraps
 * that point in a new node on each call. On deserialization each subclass replaces itself with the
 * matching eltabex.domain.devices.hvac device and hands it the point computed at that moment.
 */
package eltabex.legacy.v109.domain.devices.hvac;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.theUtil;

public abstract class HvacDevice extends ADevice {
	static final long serialVersionUID = 1L;

	/**
	 * The quantity must be an ObjectQuantity holding the nodes or ducts to locate, because both
	 * subclasses cast it without checking.
	 */
	private IQuantity d_msr;

	public HvacDevice(String name, IQuantity msr) {
		super(name);
		d_msr = msr;
	}

	public IQuantity getQuantity() {
		return d_msr;
	}

	@Override
	public IGeomNode getGeom() {
		// The geometry is rebuilt from the quantity on every call, so the argument to setGeom has
		// nowhere to go and display geometry stays EMPTY.
		return GeomNodeUtil.newNode(getDevcGeom());
	}

	@Override
	public void setGeom(IGeomNode geom) {
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return DisplayGeom.EMPTY;
	}

	protected abstract IGeom getDevcGeom();

	public static class NodeDevice extends HvacDevice {
		static final long serialVersionUID = 1L;

		public NodeDevice(String devcId, IQuantity msr) {
			super(devcId, msr);
		}

		@Override
		public IGeom getDevcGeom() {
			// A quantity that is not an ObjectQuantity throws ClassCastException here.
			ObjectQuantity quant = (ObjectQuantity) getQuantity();
			Collection<HvacNode> nodes = theUtil.filter(Arrays.asList(quant.objects), HvacNode.class);
			if (nodes.isEmpty()) {
				return EmptyGeom.INSTANCE;
			}

			if (quant.get() == Quantity.HVAC_NODE_PRESSURE_DIFFERENCE) {
				// a pressure difference spans two nodes and gets no location geometry
				assert (nodes.size() == 2);
			} else {
				// Only the first node found gives the location; if it has no XYZ, a message is
				// printed and the code falls through to empty geometry.
				HvacNode node = nodes.iterator().next();
				Point3d pt = getPointForNode(node);
				if (pt != null)
					return new Point(pt);
				System.err.printf("[x] Unable to find location for NodeDevice (%s)%n", node.getName());
			}

			return EmptyGeom.INSTANCE;
		}

		// ELTABEX PRIVATE INTERFACE

		private Object readResolve() throws ObjectStreamException {
			// The replacement gets the point as it is derived now from the node's XYZ, so a node
			// without coordinates hands it EmptyGeom.
			eltabex.domain.devices.hvac.NodeDevice devc = new eltabex.domain.devices.hvac.NodeDevice(getName(),
					getQuantity());
			devc.setGeom(getGeom());
			return devc;
		}

		@Override
		public IDevice getRestoreObject() {
			return null;
		}

		@Override
		public void imprint(IDevice refObject) {

		}
	}

	public static class DuctDevice extends HvacDevice {
		static final long serialVersionUID = 1L;

		public DuctDevice(String name, IQuantity msr) {
			super(name, msr);
		}

		@Override
		public IGeom getDevcGeom() {
			ObjectQuantity quant = (ObjectQuantity) getQuantity();
			Collection<HvacDuct> ducts = theUtil.filter(Arrays.asList(quant.objects), HvacDuct.class);
			if (ducts.isEmpty()) {
				return EmptyGeom.INSTANCE;
			}
			HvacDuct duct = ducts.iterator().next();

			// NODE_ID is read as a list of nodes; a missing or empty list, or a null first entry,
			// means no location.
			List<HvacNode> l = (List<HvacNode>) duct.getProp("NODE_ID");
			if (l != null && !l.isEmpty() && l.get(0) != null) {
				// With one node the device sits on it; with two or more it sits at the
				// Util3D.getMidPoint of the first two, and any further nodes are ignored. Both
				// points must resolve, or nothing is placed.
				if (l.size() < 2) {
					Point3d pt = getPointForNode(l.get(0));
					if (pt != null)
						return new Point(pt);
					System.err.printf("[xx] Unable to find location for DUCT (%s)%n", duct.getName());
				} else {
					Point3d ptA = getPointForNode(l.get(0));
					Point3d ptB = getPointForNode(l.get(1));
					if (ptA != null && ptB != null) {
						Point3d p = Util3D.getMidPoint(ptA, ptB);
						return new Point(p);
					}
					System.err.printf("[xxx] Unable to find location for DUCT (%s)%n", duct.getName());
				}
			} else {
				System.err.printf("[x] Unable to find location for DUCT (%s)%n", duct.getName());
			}

			return EmptyGeom.INSTANCE;
		}

		// ELTABEX PRIVATE INTERFACE

		private Object readResolve() throws ObjectStreamException {
			// As with NodeDevice, the duct's location is computed at read time and passed to the
			// replacement.
			eltabex.domain.devices.hvac.DuctDevice devc = new eltabex.domain.devices.hvac.DuctDevice(getName(),
					getQuantity());
			devc.setGeom(getGeom());
			return devc;
		}

		@Override
		public IDevice getRestoreObject() {
			return null;
		}

		@Override
		public void imprint(IDevice refObject) {

		}
	}

	/**
	 * Returns the XYZ property in metres, or null when the node is null or has no XYZ, which
	 * callers report and turn into EmptyGeom.
	 */
	private static Point3d getPointForNode(HvacNode n) {
		if (n != null && n.getProp("XYZ") != null) {
			return ((UnitPoint3D) n.getProp("XYZ")).getPoint3dValue(SI.METER);
		}
		return null;
	}
}
