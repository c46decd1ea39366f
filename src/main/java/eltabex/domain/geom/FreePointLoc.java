package eltabex.domain.geom;

import java.io.Serializable;
import java.util.Objects;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Point;

/**
 * Where a device stands freely in the domain (FDS XYZ), and the direction it points (FDS
 * ORIENTATION, down by default). Immutable: the changes return a new location.
 */
public final class FreePointLoc implements Serializable {
	private static final long serialVersionUID = 1L;

	/** In the model's length unit. */
	private final Point3d d_loc;
	/** Of unit length. */
	private final Vector3d d_orient;

	/** At the origin, pointing down. */
	public FreePointLoc() {
		this(new Point3d(), new Vector3d(0, 0, -1));
	}

	/** @param orient the direction the device points; not zero */
	public FreePointLoc(Point3d loc, Vector3d orient) {
		// Both vectors are copied to keep the location immutable.
		d_loc = new Point3d(loc);
		d_orient = new Vector3d(orient);
		// Normalizing here makes getOrientation of unit length. A zero vector would give NaN
		// components.
		d_orient.normalize();
	}

	/** @return the point, in the model's length unit */
	public Point3d getLoc() {
		return new Point3d(d_loc);
	}

	/** @return the direction the device points, of unit length */
	public Vector3d getOrientation() {
		return new Vector3d(d_orient);
	}

	/** @return this location moved by the transform */
	public FreePointLoc transform(Matrix4d m) {
		final Point3d loc = new Point3d(d_loc);
		m.transform(loc);
		final Vector3d orient = new Vector3d(d_orient);
		m.transform(orient);
		// A transform ignores translation for a vector. If the direction collapses to zero, for
		// example under a scale of 0, the old direction is kept.
		return new FreePointLoc(loc, orient.lengthSquared() > 0 ? orient : d_orient);
	}

	/**
	 * @return this location placed as the geometry says: at a point; at the start of a line,
	 *         pointing along it; at the centre of anything else
	 */
	public FreePointLoc setGeom(IGeom geom) {
		if (geom instanceof Point point)
			return new FreePointLoc(point.loc, d_orient);
		if (geom instanceof LineSeg line) {
			final Vector3d orient = new Vector3d();
			orient.sub(line.p2, line.p1);
			// A line of zero length keeps the old direction.
			return new FreePointLoc(line.p1, orient.lengthSquared() > 0 ? orient : d_orient);
		}
		final AABox box = geom.getBoundingBox(new AABox());
		// Geometry with no valid bounding box leaves the location as it is.
		if (!box.isValid())
			return this;
		final Point3d center = box.getMin();
		// This takes the midpoint of min and max: a box from (0,0,0) to (2,4,6) gives (1,2,3).
		center.interpolate(box.getMax(), 0.5);
		return new FreePointLoc(center, d_orient);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FreePointLoc other && d_loc.equals(other.d_loc)
			&& d_orient.equals(other.d_orient);
	}

	@Override
	public int hashCode() {
		return Objects.hash(d_loc, d_orient);
	}
}
