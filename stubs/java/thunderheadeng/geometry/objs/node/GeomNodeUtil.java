package thunderheadeng.geometry.objs.node;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;

/** Replacement of the maker's node factory, written from its callers. */
public final class GeomNodeUtil {
	/** The node without geometry. */
	public static final IGeomNode EMPTY_NODE = GeomNodeLeaf.EMPTY_NODE;

	private GeomNodeUtil() {
	}

	/** @return a node holding {@code geom} and no element sets */
	public static IGeomNode newNode(IGeom geom) {
		return newNode(geom, Elements.NONE);
	}

	/** @return a node holding {@code geom} and the element sets {@code elems} */
	public static IGeomNode newNode(IGeom geom, Elements elems) {
		return new GeomNodeLeaf(geom, elems);
	}
}
