package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Replacement of the maker's geometry helpers, written from their callers. */
public final class GeomUtil {
	private GeomUtil() {
	}

	/**
	 * @return the parts of {@code geom} that are instances of one of {@code types}, in primitive
	 *         order; groups are opened down to their members
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> explode(IGeom geom, Class<?>[] types) {
		List<T> parts = new ArrayList<>();
		collect(geom, types, (List<Object>) parts);
		return parts;
	}

	/** @return one geometry made of {@code geoms}, their primitives following each other in order */
	public static IGeom group(List<? extends IGeom> geoms) {
		return new GeomGroup(geoms);
	}

	private static void collect(IGeom geom, Class<?>[] types, List<Object> parts) {
		for (Class<?> type : types) {
			if (type.isInstance(geom)) {
				parts.add(geom);
				return;
			}
		}
		if (geom instanceof GeomGroup group) {
			for (IGeom g : group.d_geoms) collect(g, types, parts);
		}
	}

	/** @return {@code p} mapped by {@code m} (a new point) */
	static Point3d map(Matrix4d m, Point3d p) {
		Point3d r = new Point3d(p);
		m.transform(r);
		return r;
	}

	/** @return the direction {@code v} mapped by {@code m}, the translation left out (a new vector) */
	static Vector3d map(Matrix4d m, Vector3d v) {
		Vector3d r = new Vector3d(v);
		m.transform(r);
		return r;
	}

	/** @return whether {@code m} turns space inside out (a negative determinant of its 3x3 part) */
	static boolean isMirror(Matrix4d m) {
		return m.m00 * (m.m11 * m.m22 - m.m12 * m.m21) - m.m01 * (m.m10 * m.m22 - m.m12 * m.m20)
				+ m.m02 * (m.m10 * m.m21 - m.m11 * m.m20) < 0;
	}

	/** @return the axis (0 x, 1 y, 2 z) {@code v} lies along, or -1 when it lies along none or is zero */
	static int axisOf(Vector3d v) {
		double[] c = { Math.abs(v.x), Math.abs(v.y), Math.abs(v.z) };
		double tol = 1e-12 * Math.max(c[0], Math.max(c[1], c[2]));
		int axis = -1;
		for (int i = 0; i < 3; ++i) {
			if (c[i] > tol) {
				if (axis >= 0) return -1;
				axis = i;
			}
		}
		return axis;
	}
}
