package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's wall geometry, written from its callers: a wall standing on a curve,
 * one box per segment of the curve's polyline that is not vertical, {@code thickness} wide across
 * the segment (level with the ground) and {@code height} tall upward (+z), its foot {@code base}
 * above the curve. Each box has six faces, in the order of {@link BlockGeom}.
 */
public final class WallGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	/** Where the wall lies across its curve. */
	public enum Alignment {
		/** The curve runs along the middle of the wall. */
		CENTER
	}

	private final Point3d[] d_path;
	private final Alignment d_align;
	private final double d_thickness, d_height, d_base;

	public WallGeom(ICurve curve, Alignment align, double thickness, double height, double base) {
		d_path = curve.getPoints();
		d_align = align;
		d_thickness = thickness;
		d_height = height;
		d_base = base;
	}

	@Override
	public int getNumPrims(int types) {
		return blocks().size() * ((types & 1) != 0 ? 6 : 0);
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		for (IGeom b : blocks()) b.getBoundingBox(box);
		return box;
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return new GeomGroup(blocks().stream().map(b -> b.transform(m)).toList());
	}

	/** @return the wall's boxes, one per segment that is not vertical */
	private List<IGeom> blocks() {
		double across = switch (d_align) {
			case CENTER -> -0.5;
		};
		List<IGeom> blocks = new ArrayList<>();
		for (int i = 0; i + 1 < d_path.length; ++i) {
			Vector3d along = new Vector3d();
			along.sub(d_path[i + 1], d_path[i]);
			Vector3d side = new Vector3d(-along.y, along.x, 0);
			if (side.lengthSquared() == 0) continue; // a point or a vertical segment
			side.normalize();
			side.scale(d_thickness);
			Point3d corner = new Point3d(d_path[i]);
			corner.scaleAdd(across, side, corner);
			corner.z += d_base;
			blocks.add(BlockGeom.of(corner, along, side, new Vector3d(0, 0, d_height)));
		}
		return blocks;
	}

	@Override
	public String toString() {
		return "WallGeom[" + d_path.length + " points, " + d_align + ", " + d_thickness + " x " + d_height
				+ " at +" + d_base + "]";
	}
}
