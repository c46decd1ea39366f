package thunderheadeng.units;

import java.io.Serializable;
import java.util.Objects;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

/**
 * Replacement of the maker's line segment with a unit, written from its callers: two end points
 * given in one length unit, read back as {@link Point3d}s in any compatible unit. Immutable and
 * serializable (saved in model files); equal to another when both end points are.
 */
public final class UnitLineSeg3D implements Serializable {
	private static final long serialVersionUID = 1L;

	private final UnitPoint3D d_p1;
	private final UnitPoint3D d_p2;

	public UnitLineSeg3D(double x1, double y1, double z1, double x2, double y2, double z2, Unit unit) {
		d_p1 = new UnitPoint3D(x1, y1, z1, unit);
		d_p2 = new UnitPoint3D(x2, y2, z2, unit);
	}

	/** Copies the coordinates of {@code p1} and {@code p2}, given in {@code unit}. */
	public UnitLineSeg3D(Point3d p1, Point3d p2, Unit unit) {
		d_p1 = new UnitPoint3D(p1, unit);
		d_p2 = new UnitPoint3D(p2, unit);
	}

	/** @return a new point of the first end converted to {@code unit} */
	public Point3d getP1(Unit unit) {
		return d_p1.getPoint3dValue(unit);
	}

	/** @return a new point of the second end converted to {@code unit} */
	public Point3d getP2(Unit unit) {
		return d_p2.getPoint3dValue(unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitLineSeg3D that && d_p1.equals(that.d_p1) && d_p2.equals(that.d_p2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_p1, d_p2);
	}
}
