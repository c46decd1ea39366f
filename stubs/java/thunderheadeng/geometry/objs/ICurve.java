package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/** Replacement of the maker's curve geometry, written from its callers: a path through space. */
public interface ICurve extends IGeom {
	/** @return the points of the polyline that follows the curve, in order (a copy) */
	Point3d[] getPoints();
}
