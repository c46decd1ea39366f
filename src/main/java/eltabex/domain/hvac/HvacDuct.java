package eltabex.domain.hvac;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * A duct of the HVAC network (FDS &HVAC TYPE_ID='DUCT') from one node to another
 * ({@code NODE_ID}, a list of the two nodes). It is drawn as the line between its nodes' points
 * and follows them.
 */
public class HvacDuct extends AHvacGeomComp {
	private static final long serialVersionUID = 1L;

	private static final IPrimProps s_primProps = new IPrimProps.Edge(Color.CYAN, 2, 0, 0);

	public HvacDuct(String name) {
		super(name);
	}

	/** @return the node the duct starts at and the one it ends at; either may be null */
	@SuppressWarnings("unchecked")
	public List<HvacNode> getNodes() {
		// NODE_ID holds the list setNodes stores: an unmodifiable copy that may hold nulls.
		List<HvacNode> nodes = (List<HvacNode>) getProp("NODE_ID");
		// With no NODE_ID set, this gives two nulls, so get(0) and get(1) always work.
		return nodes != null ? nodes : Arrays.asList(null, null);
	}

	public void setNodes(HvacNode from, HvacNode to) {
		// Either node may be null. The list is stored even then, because only a null value unsets
		// a keyword.
		setProp("NODE_ID", Arrays.asList(from, to));
	}

	/** The line between the points of the two nodes, nothing while either has none. */
	@Override
	public IGeomNode getGeom() {
		List<HvacNode> nodes = getNodes();
		Point3d from = nodes.get(0) == null ? null : nodes.get(0).getPoint();
		Point3d to = nodes.get(1) == null ? null : nodes.get(1).getPoint();
		// The line is built from the nodes' points on each call, so the duct follows the nodes as
		// they move.
		return from == null || to == null ? GeomNodeUtil.EMPTY_NODE : GeomNodeUtil.newNode(new LineSeg(from, to));
	}

	/** The duct follows its nodes; it has no shape of its own to set. */
	@Override
	public void setGeom(IGeomNode geom) {
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		return new DisplayGeom(getGeom(), s_primProps);
	}
}
