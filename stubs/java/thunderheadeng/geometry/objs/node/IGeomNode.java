package thunderheadeng.geometry.objs.node;

import java.io.Serializable;
import java.util.Collection;
import java.util.function.BiFunction;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/**
 * Replacement of the maker's geometry node, written from its callers: an immutable tree of
 * geometry, a node's own geometry followed by its children's, with named element sets (texture
 * coordinates) per primitive. Primitives are numbered through the whole tree in that order; the
 * changing methods return new nodes.
 */
public interface IGeomNode extends Serializable {
	/** @return the node's own geometry */
	IGeom getLocalGeom();

	/** @return the child nodes */
	Collection<IGeomNode> getChildren();

	/** @return one node (no children) with the geometry of the whole tree */
	IGeomNode flatten();

	/** Grows {@code box} to hold the tree's geometry. @return {@code box} */
	AABox getBoundingBox(AABox box);

	/** @return the number of primitives of the kinds in the mask {@code types} (1 faces, 2 lines, 4 points) */
	int getNumPrims(int types);

	/**
	 * @param validateProgress run while the pick geometry is made ready
	 * @param wireframe whether the tree is drawn as wireframe
	 * @return the tree to pick against
	 */
	IGeomNode getPickable(Runnable validateProgress, boolean wireframe);

	/**
	 * @return the tree whose texture coordinates in set {@code uvSet} are, for each primitive number
	 *         and its current coordinates (null if none), those {@code uv} gives
	 */
	IGeomNode applyUVElements(String uvSet,
			BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> uv);

	/** @return the tree without empty parts and element sets that hold no data */
	IGeomNode prune();

	/** @return the tree with pending work done where that is worth it (to store it) */
	IGeomNode bakeIfRecommended();

	/** @return the tree mapped by {@code ti} */
	IGeomNode transform(TransformInfo ti);
}
