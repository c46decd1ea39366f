package eltabex.geom;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.objs.elem.IElemSource;

/**
 * Texture coordinates that are not stored but made from the geometry where they are drawn: each
 * face is projected onto the axis plane it faces most, the coordinates measured in model length
 * units from the origin of the object's own coordinates. It stands for the same coordinates for
 * every primitive.
 */
public enum TexCoordGenerator implements IElemSource<Point2d> {
	/** Coordinates from the object's own origin. */
	DEFAULT_OBJ;

	/**
	 * Every primitive gets this same generator, because the coordinates are computed where they
	 * are drawn, not stored per primitive.
	 */
	@Override
	public IElemSource<Point2d> getPrimSource(int prim) {
		return this;
	}
}
