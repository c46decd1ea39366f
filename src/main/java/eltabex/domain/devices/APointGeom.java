package eltabex.domain.devices;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;

/** Base of the geometries of the devices that stand at a point: one point primitive. */
abstract class APointGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	/** @return the point, a new one on every call */
	protected abstract Point3d getPoint();

	@Override
	public int getNumPrims(int types) {
		return (types & 4) != 0 ? 1 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		// The given box grows to hold the point. Because getPoint returns a new point, extend
		// cannot touch the stored location.
		return box.extend(getPoint());
	}
}
