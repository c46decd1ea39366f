package thunderheadeng.geometry;

import javax.vecmath.Point3d;

/**
 * Replacement of the maker's axis-aligned bounding box, written from its callers: the corners of
 * the smallest and largest coordinates. A new box is empty (invalid) and grows as points and other
 * boxes are added to it; the adding methods change this box and return it.
 */
public final class AABox {
	private final Point3d d_min = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY);
	private final Point3d d_max = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
			Double.NEGATIVE_INFINITY);

	/** @return a copy of the corner of the smallest coordinates */
	public Point3d getMin() {
		return new Point3d(d_min);
	}

	/** @return a copy of the corner of the largest coordinates */
	public Point3d getMax() {
		return new Point3d(d_max);
	}

	/** @return the smallest z */
	public double getMinZ() {
		return d_min.z;
	}

	/** @return the extent along z */
	public double getHeight() {
		return d_max.z - d_min.z;
	}

	/** @return whether the box holds at least one point (an empty box is not valid) */
	public boolean isValid() {
		return d_min.x <= d_max.x && d_min.y <= d_max.y && d_min.z <= d_max.z;
	}

	/** @return whether a corner has an infinite coordinate */
	public boolean isInfinite() {
		return Double.isInfinite(d_min.x) || Double.isInfinite(d_min.y) || Double.isInfinite(d_min.z)
				|| Double.isInfinite(d_max.x) || Double.isInfinite(d_max.y) || Double.isInfinite(d_max.z);
	}

	/** Grows this box to hold {@code p}. @return this box */
	public AABox extend(Point3d p) {
		d_min.set(Math.min(d_min.x, p.x), Math.min(d_min.y, p.y), Math.min(d_min.z, p.z));
		d_max.set(Math.max(d_max.x, p.x), Math.max(d_max.y, p.y), Math.max(d_max.z, p.z));
		return this;
	}

	/** Grows this box to hold {@code box}; an empty box adds nothing. @return this box */
	public AABox union(AABox box) {
		if (box.isValid()) {
			extend(box.d_min);
			extend(box.d_max);
		}
		return this;
	}

	/** @return whether {@code p} lies in this box (its faces included) */
	public boolean contains(Point3d p) {
		return d_min.x <= p.x && p.x <= d_max.x && d_min.y <= p.y && p.y <= d_max.y
				&& d_min.z <= p.z && p.z <= d_max.z;
	}

	/** @return whether this box and {@code box} share a point (touching counts); empty boxes share none */
	public boolean intersects(AABox box) {
		return isValid() && box.isValid() && d_min.x <= box.d_max.x && box.d_min.x <= d_max.x
				&& d_min.y <= box.d_max.y && box.d_min.y <= d_max.y
				&& d_min.z <= box.d_max.z && box.d_min.z <= d_max.z;
	}

	@Override
	public String toString() {
		return isValid() ? "AABox[" + d_min + " - " + d_max + "]" : "AABox[empty]";
	}
}
