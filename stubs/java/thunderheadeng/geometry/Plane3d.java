package thunderheadeng.geometry;

/**
 * Replacement of the maker's plane, written from its callers: the points (x, y, z) where
 * {@code a*x + b*y + c*z + d = 0}. Immutable.
 */
public final class Plane3d {
	public final double a, b, c, d;

	public Plane3d(double a, double b, double c, double d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	@Override
	public String toString() {
		return "Plane3d[" + a + "x + " + b + "y + " + c + "z + " + d + " = 0]";
	}
}
