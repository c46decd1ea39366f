package eltabex.domain.geom;

import java.io.Serializable;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Where a device sits on the face of a solid (FDS XYZ), and which way that face looks (FDS IOR:
 * 1, 2, 3 for the x, y, z axis, negative for the opposite way). Immutable: the changes return a
 * new location.
 */
public final class AttachedPointLoc implements Serializable {
	private static final long serialVersionUID = 1L;

	/** In the model's length unit. */
	private final Point3d d_loc;
	private final int d_ior;

	/** At the origin, on a face looking up. */
	public AttachedPointLoc() {
		// IOR 3 means the face looks along +z.
		this(new Point3d(), 3);
	}

	public AttachedPointLoc(Point3d loc, int ior) {
		// Point3d is mutable, so it is copied to keep this location from changing.
		d_loc = new Point3d(loc);
		d_ior = ior;
	}

	/** @return the point, in the model's length unit */
	public Point3d getLoc() {
		return new Point3d(d_loc);
	}

	/** @return which way the face looks (FDS IOR) */
	public int getIOR() {
		return d_ior;
	}

	/** @return the same location on the same face, at another point */
	public AttachedPointLoc setLoc(Point3d loc) {
		return new AttachedPointLoc(loc, d_ior);
	}

	/** @return the free location at the point, pointing the way the face looks */
	public FreePointLoc toFreePoint() {
		final double[] dir = new double[3];
		// For example, IOR -2 sets dir[1] = -1, giving (0, -1, 0). The IOR must be ±1, ±2 or ±3 to
		// index the array.
		dir[Math.abs(d_ior) - 1] = Math.signum(d_ior);
		return new FreePointLoc(d_loc, new Vector3d(dir));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AttachedPointLoc other && d_loc.equals(other.d_loc) && d_ior == other.d_ior;
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_loc, d_ior);
	}
}
