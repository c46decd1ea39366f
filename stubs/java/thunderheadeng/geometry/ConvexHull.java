package thunderheadeng.geometry;

import javax.vecmath.Point3d;

/**
 * Replacement of the maker's convex region, written from its callers (a selection region of the 3D
 * view): the points on the inner side of all its planes, where {@code a*x + b*y + c*z + d <= 0}.
 * Immutable.
 */
public final class ConvexHull {
	private final Plane3d[] d_planes;

	public ConvexHull(Plane3d... planes) {
		d_planes = planes.clone();
	}

	/** @return whether {@code p} lies in the region (its boundary included) */
	public boolean contains(Point3d p) {
		for (Plane3d pl : d_planes) {
			if (pl.a * p.x + pl.b * p.y + pl.c * p.z + pl.d > 0) return false;
		}
		return true;
	}
}
