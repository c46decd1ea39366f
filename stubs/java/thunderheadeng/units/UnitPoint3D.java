package thunderheadeng.units;

import java.io.Serializable;
import java.util.Objects;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

/**
 * Replacement of the maker's point with a unit, written from its callers: three coordinates and the
 * length unit they are given in, read back as a {@link Point3d} in any compatible unit. Immutable and
 * serializable (saved in model files); equal to another when the coordinates and the unit are the same.
 */
public final class UnitPoint3D implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double d_x;
	private final double d_y;
	private final double d_z;
	private final Unit d_unit;

	public UnitPoint3D(double x, double y, double z, Unit unit) {
		d_x = x;
		d_y = y;
		d_z = z;
		d_unit = unit;
	}

	/** Copies the coordinates of {@code p}, given in {@code unit}. */
	public UnitPoint3D(Point3d p, Unit unit) {
		this(p.x, p.y, p.z, unit);
	}

	/**
	 * @return a new point of the coordinates converted to {@code unit}
	 * @throws IllegalArgumentException if {@code unit} is not compatible with this point's unit
	 */
	public Point3d getPoint3dValue(Unit unit) {
		Converter conv = d_unit.getConverterTo(unit);
		return new Point3d(conv.convert(d_x), conv.convert(d_y), conv.convert(d_z));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitPoint3D that && Double.compare(d_x, that.d_x) == 0
				&& Double.compare(d_y, that.d_y) == 0 && Double.compare(d_z, that.d_z) == 0
				&& Objects.equals(d_unit, that.d_unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_x, d_y, d_z, d_unit);
	}
}
