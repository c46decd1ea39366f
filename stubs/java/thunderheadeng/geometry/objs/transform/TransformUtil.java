package thunderheadeng.geometry.objs.transform;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;

/** Replacement of the maker's transform factory, written from its callers: the basic affine maps. */
public final class TransformUtil {
	/** Leaves every point where it is. */
	public static final ITransform IDENTITY = scale(1, 1, 1);

	private TransformUtil() {
	}

	/** @return the move by {@code (x, y, z)} */
	public static ITransform translate(double x, double y, double z) {
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		m.setTranslation(new Vector3d(x, y, z));
		return new TransformInfo(m);
	}

	/**
	 * @return the turn by {@code radians} (right-handed) about the axis {@code (ax, ay, az)} through
	 *         the origin; the axis need not be normalized, a zero axis gives the identity
	 */
	public static ITransform rotate(double ax, double ay, double az, double radians) {
		Matrix4d m = new Matrix4d();
		m.set(new AxisAngle4d(ax, ay, az, radians));
		return new TransformInfo(m);
	}

	/** @return the scaling by {@code sx, sy, sz} along the axes, about the origin */
	public static ITransform scale(double sx, double sy, double sz) {
		Matrix4d m = new Matrix4d();
		m.m00 = sx;
		m.m11 = sy;
		m.m22 = sz;
		m.m33 = 1;
		return new TransformInfo(m);
	}

	/**
	 * @return the reflection in {@code plane}: p' = p - 2 (n.p + d) n / |n|^2 with n = (a, b, c)
	 */
	public static ITransform mirror(Plane3d plane) {
		double[] n = { plane.a, plane.b, plane.c };
		double k = 2 / (n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		for (int r = 0; r < 3; ++r) {
			for (int c = 0; c < 3; ++c) {
				m.setElement(r, c, (r == c ? 1 : 0) - k * n[r] * n[c]);
			}
			m.setElement(r, 3, -k * plane.d * n[r]);
		}
		return new TransformInfo(m);
	}
}
