package eltabex.domain.hvac;

import java.awt.Color;

import javax.vecmath.Point3d;

import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitPoint3D;

/**
 * A node of the HVAC network (FDS &HVAC TYPE_ID='NODE'): where ducts meet, at a point of its own
 * ({@code XYZ}, a UnitPoint3D), on a vent ({@code VENT_ID}) or open to the outside
 * ({@code AMBIENT}). It is drawn at its point (that of its vent while it has none of its own).
 */
public class HvacNode extends AHvacGeomComp {
	private static final long serialVersionUID = 1L;

	/** How a node connects the network to the rest of the model. */
	public enum NodeType {
		/** Inside the network, joining ducts only. */
		INTERNAL,
		/** On a vent, where the network meets the gas of a mesh. */
		VENT,
		/** Open to the outside air. */
		AMBIENT
	}

	private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.CYAN, 8.0);

	public HvacNode(String name) {
		super(name);
	}

	/** @return how the node connects: to a vent when it names one, to the outside when ambient */
	public NodeType getNodeType() {
		// A vent takes precedence over AMBIENT: a node on a vent is a VENT node even when AMBIENT
		// is set.
		if (getVent() != null)
			return NodeType.VENT;
		// Both an unset AMBIENT and a non-Boolean value count as not ambient.
		return Boolean.TRUE.equals(getProp("AMBIENT")) ? NodeType.AMBIENT : NodeType.INTERNAL;
	}

	/** @return the vent the node is on, null when none */
	public Vent getVent() {
		return (Vent) getProp("VENT_ID");
	}

	public void setVent(Vent vent) {
		setProp("VENT_ID", vent);
	}

	/**
	 * @return the node's point ({@code XYZ}) in the model's length unit, else the middle of its vent;
	 *         null when it has neither
	 */
	public Point3d getPoint() {
		UnitPoint3D xyz = (UnitPoint3D) getProp("XYZ");
		// XYZ takes precedence over the vent; the vent's middle is only used when no XYZ is set.
		if (xyz == null && getVent() != null) {
			AABox box = getVent().getGeom().getBoundingBox(new AABox());
			Point3d middle = new Point3d();
			// The middle of the vent's bounding box, e.g. min (0, 0, 2) and max (2, 1, 2) give (1,
			// 0.5, 2).
			middle.interpolate(box.getMin(), box.getMax(), 0.5);
			return middle;
		}
		return xyz == null ? null : xyz.getPoint3dValue(Geometry.LU);
	}

	/** The node's point, nothing while it has none. */
	@Override
	public IGeomNode getGeom() {
		Point3d p = getPoint();
		return p == null ? GeomNodeUtil.EMPTY_NODE : GeomNodeUtil.newNode(new Point(p));
	}

	/** Moves the node to a point given; other shapes are ignored. */
	@Override
	public void setGeom(IGeomNode geom) {
		if (geom.flatten().getLocalGeom() instanceof Point p)
			setProp("XYZ", new UnitPoint3D(new Point3d(p.loc), Geometry.LU));
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}
}
