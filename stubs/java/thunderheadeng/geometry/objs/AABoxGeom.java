package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's axis-aligned box geometry, written from its callers: the solid between
 * the corners {@code min} and {@code max}. Its six faces are, in order, those at min x, max x, min
 * y, max y, min z and max z.
 */
public class AABoxGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	/** The corners. */
	public final Point3d min, max;

	public AABoxGeom(Point3d min, Point3d max) {
		this.min = new Point3d(min);
		this.max = new Point3d(max);
	}

	@Override
	public int getNumPrims(int types) {
		return (types & 1) != 0 ? 6 : 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return box.extend(min).extend(max);
	}

	/** @return the moved box: an {@code AABoxGeom} while it stays aligned with the axes, else a {@link BlockGeom} */
	@Override
	public IGeom transform(Matrix4d m) {
		return BlockGeom.of(GeomUtil.map(m, min), GeomUtil.map(m, new Vector3d(max.x - min.x, 0, 0)),
				GeomUtil.map(m, new Vector3d(0, max.y - min.y, 0)),
				GeomUtil.map(m, new Vector3d(0, 0, max.z - min.z)));
	}

	@Override
	public String toString() {
		return "AABoxGeom[" + min + " - " + max + "]";
	}
}
