package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's quadrilateral, written from its callers: one face through four corners
 * given in order around its edge; it faces the side from which the corners run anticlockwise.
 */
public final class Quad implements IGeom {
	private static final long serialVersionUID = 1L;

	/** The corners (not to be changed). */
	public final Point3d[] d_pts;

	public Quad(Point3d p0, Point3d p1, Point3d p2, Point3d p3) {
		d_pts = new Point3d[] { new Point3d(p0), new Point3d(p1), new Point3d(p2), new Point3d(p3) };
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 1) != 0 ? 1 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		for (Point3d p : d_pts) box.extend(p);
		return box;
	}

	@Override
	public Quad transform(Matrix4d m) {
		Point3d[] p = new Point3d[4];
		for (int i = 0; i < 4; ++i) p[i] = GeomUtil.map(m, d_pts[i]);
		// a mirror reverses the turn of the corners; reversing their order keeps the face facing the
		// mirror image of its old side
		return GeomUtil.isMirror(m) ? new Quad(p[0], p[3], p[2], p[1]) : new Quad(p[0], p[1], p[2], p[3]);
	}

	/** @return the (unnormalized) direction the face faces */
	Vector3d normal() {
		Vector3d a = new Vector3d(), b = new Vector3d(), n = new Vector3d();
		a.sub(d_pts[1], d_pts[0]);
		b.sub(d_pts[3], d_pts[0]);
		n.cross(a, b);
		return n;
	}

	@Override
	public String toString() {
		return "Quad[" + d_pts[0] + ", " + d_pts[1] + ", " + d_pts[2] + ", " + d_pts[3] + "]";
	}
}
