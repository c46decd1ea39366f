package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's axis-aligned rectangle, written from its callers: one face in the plane
 * where coordinate {@code d_plane} (0 x, 1 y, 2 z) equals {@code d_planeVal}. Its own x and y run
 * along the next two axes in turn (for the z plane x and y, for the x plane y and z, for the y plane
 * z and x). It faces the positive side of its plane unless {@code flipped}.
 */
public class AARectangle implements IGeom {
	private static final long serialVersionUID = 1L;

	public final int d_plane;
	public final double d_planeVal, d_minx, d_miny, d_maxx, d_maxy;
	public final boolean flipped;

	/** The unit square at z = 0, facing up. */
	public AARectangle() {
		this(2, 0, 0, 0, 1, 1, false);
	}

	public AARectangle(int plane, double planeVal, double minx, double miny, double maxx, double maxy,
			boolean flipped) {
		d_plane = plane;
		d_planeVal = planeVal;
		d_minx = minx;
		d_miny = miny;
		d_maxx = maxx;
		d_maxy = maxy;
		this.flipped = flipped;
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 1) != 0 ? 1 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return box.extend(corner(d_minx, d_miny)).extend(corner(d_maxx, d_maxy));
	}

	/**
	 * @return the moved face: an {@code AARectangle} while it stays aligned with the axes, else a
	 *         {@link Quad}
	 */
	@Override
	public IGeom transform(Matrix4d m) {
		Point3d a = corner(d_minx, d_miny), b = corner(d_maxx, d_miny), c = corner(d_maxx, d_maxy),
				d = corner(d_minx, d_maxy);
		Quad q = (flipped ? new Quad(a, d, c, b) : new Quad(a, b, c, d)).transform(m);
		Vector3d eu = new Vector3d(), ev = new Vector3d();
		eu.sub(q.d_pts[1], q.d_pts[0]);
		ev.sub(q.d_pts[3], q.d_pts[0]);
		int au = GeomUtil.axisOf(eu), av = GeomUtil.axisOf(ev);
		if (au < 0 || av < 0) return q;
		int plane = 3 - au - av, u = (plane + 1) % 3, v = (plane + 2) % 3;
		AABox box = q.getBoundingBox(new AABox());
		double[] min = new double[3], max = new double[3], n = new double[3];
		box.getMin().get(min);
		box.getMax().get(max);
		q.normal().get(n);
		return new AARectangle(plane, (min[plane] + max[plane]) / 2, min[u], min[v], max[u], max[v],
				n[plane] < 0);
	}

	private Point3d corner(double x, double y) {
		double[] p = new double[3];
		p[d_plane] = d_planeVal;
		p[(d_plane + 1) % 3] = x;
		p[(d_plane + 2) % 3] = y;
		return new Point3d(p);
	}

	@Override
	public String toString() {
		return "AARectangle[" + "xyz".charAt(d_plane) + "=" + d_planeVal + ", " + d_minx + ".." + d_maxx
				+ " x " + d_miny + ".." + d_maxy + (flipped ? ", flipped]" : "]");
	}
}
