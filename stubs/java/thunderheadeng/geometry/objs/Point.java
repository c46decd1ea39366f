package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;

/** Replacement of the maker's point geometry, written from its callers: one point primitive. */
public class Point implements IGeom {
	private static final long serialVersionUID = 1L;

	/** The location. */
	public final Point3d loc;

	public Point(Point3d loc) {
		this.loc = new Point3d(loc);
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 4) != 0 ? 1 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return box.extend(loc);
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return new Point(GeomUtil.map(m, loc));
	}

	@Override
	public String toString() {
		return "Point[" + loc + "]";
	}
}
