package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's line segment, written from its callers: one line primitive from
 * {@code p1} to {@code p2}. The end points may be null only in old files' subclasses, which read
 * them in.
 */
public class LineSeg implements ICurve {
	private static final long serialVersionUID = 1L;

	/** The end points. */
	public final Point3d p1, p2;

	public LineSeg(Point3d p1, Point3d p2) {
		this.p1 = p1 == null ? null : new Point3d(p1);
		this.p2 = p2 == null ? null : new Point3d(p2);
	}

	@Override
	public Point3d[] getPoints() {
		return new Point3d[] { new Point3d(p1), new Point3d(p2) };
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 2) != 0 ? 1 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return box.extend(p1).extend(p2);
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return new LineSeg(GeomUtil.map(m, p1), GeomUtil.map(m, p2));
	}

	@Override
	public String toString() {
		return "LineSeg[" + p1 + " - " + p2 + "]";
	}
}
