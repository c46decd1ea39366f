package eltabex.domain.geom;

import java.awt.Color;
import java.util.Collection;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * Base of the objects written as FDS INIT records: a region of the domain given a starting state,
 * a box, or a point.
 */
public abstract class AInitObj extends AModelObj {
	private static final long serialVersionUID = 1L;

	private IGeomNode d_geom;

	protected AInitObj(String name, IGeom geom) {
		super(name);
		// The geometry is wrapped in a node of the geometry tree.
		d_geom = GeomNodeUtil.newNode(geom);
	}

	/** @return the colour the object is drawn in */
	protected abstract Color getDisplayColor();

	@Override
	public IGeomNode getGeom() {
		return d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		// Only the same node counts as no change; an equal but different node raises an event.
		if (geom == d_geom)
			return;
		d_geom = geom;
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("INIT");
	}

	/** A region is drawn as see-through faces, a point as a dot. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps drawProps) {
		// Geometry with faces is a region. Anything else is a point, drawn as a vertex of size 10.
		final IPrimProps props = d_geom.getNumPrims(1) > 0 ? new IPrimProps.Face(getDisplayColor(), null, 0)
			: new IPrimProps.Vertex(getDisplayColor(), 10);
		return new DisplayGeom(d_geom, props);
	}
}
