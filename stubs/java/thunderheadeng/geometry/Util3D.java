package thunderheadeng.geometry;

import javax.vecmath.Point3d;

/** Replacement of the maker's 3D helpers, written from their callers. */
public final class Util3D {
	private Util3D() {
	}

	/** @return the point halfway between {@code a} and {@code b} */
	public static Point3d getMidPoint(Point3d a, Point3d b) {
		Point3d mid = new Point3d();
		mid.interpolate(a, b, 0.5);
		return mid;
	}
}
