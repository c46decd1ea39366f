package thunderheadeng.geometry.objs.node;

import java.util.List;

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

	/** @return a node of no geometry of its own whose parts are {@code children}, in order */
	public static IGeomNode newGroup(List<IGeomNode> children) {
		return new GeomNodeGroup(children);
	}
}
