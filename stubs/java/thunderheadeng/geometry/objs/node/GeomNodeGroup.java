/*
 * Groups child nodes and has no geometry of its own. flatten merges each child's flattened leaf
 * into one grouped geometry and joins their element sets by each part's count of all primitives
 * (mask 7). applyUVElements shifts each child's primitive numbers by the counts of the children
 * before it.
 */
package thunderheadeng.geometry.objs.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/**
 * Replacement of the maker's node with parts, written from its callers: no geometry of its own, its
 * children's primitives in order.
 */
final class GeomNodeGroup implements IGeomNode {
	private static final long serialVersionUID = 1L;

	private final List<IGeomNode> d_children;

	GeomNodeGroup(List<IGeomNode> children) {
		d_children = List.copyOf(children);
	}

	@Override
	public IGeom getLocalGeom() {
		return EmptyGeom.INSTANCE;
	}

	@Override
	public Collection<IGeomNode> getChildren() {
		return d_children;
	}

	@Override
	public IGeomNode flatten() {
		List<IGeom> geoms = new ArrayList<>();
		List<Elements> elems = new ArrayList<>();
		for (IGeomNode child : d_children) {
			GeomNodeLeaf leaf = (GeomNodeLeaf) child.flatten();
			geoms.add(leaf.d_geom);
			elems.add(leaf.d_elems);
		}
		return new GeomNodeLeaf(GeomUtil.group(geoms),
				Elements.concat(elems, geoms.stream().mapToInt(g -> g.getNumPrims(7)).toArray()));
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		d_children.forEach(c -> c.getBoundingBox(box));
		return box;
	}

	@Override
	public int getNumPrims(int types) {
		return d_children.stream().mapToInt(c -> c.getNumPrims(types)).sum();
	}

	@Override
	public IGeomNode getPickable(Runnable validateProgress, boolean wireframe) {
		validateProgress.run();
		return this;
	}

	@Override
	public IGeomNode applyUVElements(String uvSet,
			BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> uv) {
		List<IGeomNode> children = new ArrayList<>();
		int at = 0;
		for (IGeomNode child : d_children) {
			int first = at;
			children.add(child.applyUVElements(uvSet, (m, old) -> uv.apply(first + m, old)));
			at += child.getNumPrims(7);
		}
		return new GeomNodeGroup(children);
	}

	@Override
	public IGeomNode prune() {
		List<IGeomNode> children = d_children.stream().map(IGeomNode::prune).filter(c -> c.getNumPrims(7) > 0).toList();
		return children.isEmpty() ? GeomNodeLeaf.EMPTY_NODE : new GeomNodeGroup(children);
	}

	@Override
	public IGeomNode bakeIfRecommended() {
		return this;
	}

	@Override
	public IGeomNode transform(TransformInfo ti) {
		return new GeomNodeGroup(d_children.stream().map(c -> c.transform(ti)).toList());
	}

	@Override
	public String toString() {
		return "GeomNodeGroup" + d_children;
	}
}
