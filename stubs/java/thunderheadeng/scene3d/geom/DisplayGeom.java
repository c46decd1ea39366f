package thunderheadeng.scene3d.geom;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/**
 * Replacement of the renderer's display geometry, written from its callers: what a model object
 * hands the renderer to show or pick, a geometry node and the properties of its primitives.
 */
public final class DisplayGeom {
	/** Nothing to show. */
	public static final DisplayGeom EMPTY =
			new DisplayGeom(GeomNodeUtil.EMPTY_NODE, new FlattenedProps(new IPrimProps[0]));

	private final IGeomNode d_geom;
	private final IPropsSrc d_props;

	public DisplayGeom(IGeomNode geom, IPropsSrc props) {
		d_geom = geom;
		d_props = props;
	}

	/** Geometry whose primitives all have the properties {@code props}. */
	public DisplayGeom(IGeomNode geom, IPrimProps props) {
		this(geom, new UniformProps(props));
	}

	/** @return the geometry */
	public IGeomNode getGeom() {
		return d_geom;
	}

	/** @return the properties of the geometry's primitives */
	public IPropsSrc getProps() {
		return d_props;
	}
}
