package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's extruded polygon, written from its callers: the solid swept by a
 * quadrilateral moved along a vector. Its six faces are the base, the top, then the sides from each
 * base edge in order.
 */
public final class ExtrudedPoly implements IGeom {
	private static final long serialVersionUID = 1L;

	/** The polygon and the vector it is swept along (not to be changed). */
	public final Quad d_base;
	public final Vector3d d_dir;

	public ExtrudedPoly(Quad base, Vector3d dir) {
		d_base = base;
		d_dir = new Vector3d(dir);
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 1) != 0 ? 6 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		for (Point3d p : d_base.d_pts) {
			Point3d top = new Point3d(p);
			top.add(d_dir);
			box.extend(p).extend(top);
		}
		return box;
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return new ExtrudedPoly(d_base.transform(m), GeomUtil.map(m, d_dir));
	}

	@Override
	public String toString() {
		return "ExtrudedPoly[" + d_base + " along " + d_dir + "]";
	}
}
