package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's block, written from its callers: a box not aligned with the axes, the
 * solid spanned by three edge vectors from a corner. Its six faces come in pairs along the edges:
 * at the corner, then opposite it, for each edge in turn.
 */
public final class BlockGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	/** The corner and the three edges from it (not to be changed). */
	public final Point3d d_corner;
	public final Vector3d[] d_edges;

	private BlockGeom(Point3d corner, Vector3d[] edges) {
		d_corner = corner;
		d_edges = edges;
	}

	/**
	 * @return the box spanned by {@code edges} from {@code corner}: an {@link AABoxGeom} when every
	 *         edge lies along an axis (or is zero), else a block
	 */
	static IGeom of(Point3d corner, Vector3d... edges) {
		for (Vector3d e : edges) {
			if (e.lengthSquared() > 0 && GeomUtil.axisOf(e) < 0) return new BlockGeom(new Point3d(corner), edges.clone());
		}
		AABox box = new BlockGeom(corner, edges).getBoundingBox(new AABox());
		return new AABoxGeom(box.getMin(), box.getMax());
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 1) != 0 ? 6 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		for (int i = 0; i < 8; ++i) {
			Point3d p = new Point3d(d_corner);
			for (int e = 0; e < 3; ++e) {
				if ((i & 1 << e) != 0) p.add(d_edges[e]);
			}
			box.extend(p);
		}
		return box;
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return of(GeomUtil.map(m, d_corner), GeomUtil.map(m, d_edges[0]), GeomUtil.map(m, d_edges[1]),
				GeomUtil.map(m, d_edges[2]));
	}

	@Override
	public String toString() {
		return "BlockGeom[" + d_corner + " + " + d_edges[0] + ", " + d_edges[1] + ", " + d_edges[2] + "]";
	}
}
