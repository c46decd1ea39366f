package thunderheadeng.geometry.objs.node;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/**
 * Replacement of the maker's leaf node, written from its callers: a geometry node without children,
 * its geometry and element sets held as they are (it keeps no pending work, so it is always flat
 * and baked).
 */
public final class GeomNodeLeaf implements IGeomNode {
	private static final long serialVersionUID = 1L;

	/** The node without geometry. */
	public static final IGeomNode EMPTY_NODE = new GeomNodeLeaf(EmptyGeom.INSTANCE, Elements.NONE);

	final IGeom d_geom;
	final Elements d_elems;

	GeomNodeLeaf(IGeom geom, Elements elems) {
		d_geom = geom;
		d_elems = elems;
	}

	@Override
	public IGeom getLocalGeom() {
		return d_geom;
	}

	@Override
	public Collection<IGeomNode> getChildren() {
		return List.of();
	}

	@Override
	public IGeomNode flatten() {
		return this;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return d_geom.getBoundingBox(box);
	}

	@Override
	public int getNumPrims(int types) {
		return d_geom.getNumPrims(types);
	}

	@Override
	public IGeomNode getPickable(Runnable validateProgress, boolean wireframe) {
		// the primitives are held ready to pick; a wireframe is picked on the same primitives
		validateProgress.run();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IGeomNode applyUVElements(String uvSet,
			BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> uv) {
		IElemSource<?>[] srcs = new IElemSource<?>[getNumPrims(7)];
		for (int m = 0; m < srcs.length; ++m) {
			srcs[m] = uv.apply(m, (IElemSource<Point2d>) d_elems.get(uvSet, m));
		}
		return new GeomNodeLeaf(d_geom, d_elems.with(uvSet, srcs));
	}

	@Override
	public IGeomNode prune() {
		if (getNumPrims(7) == 0) return EMPTY_NODE;
		Elements elems = d_elems.prune();
		return elems == d_elems ? this : new GeomNodeLeaf(d_geom, elems);
	}

	@Override
	public IGeomNode bakeIfRecommended() {
		return this;
	}

	@Override
	public IGeomNode transform(TransformInfo ti) {
		return ti.isIdentity() ? this : new GeomNodeLeaf(d_geom.transform(ti.getMatrix()), d_elems);
	}

	@Override
	public String toString() {
		return "GeomNodeLeaf[" + d_geom + "]";
	}
}
