package thunderheadeng.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.AABox;

/**
 * Replacement of the maker's raw geometry, written from its callers: an immutable shape made of
 * primitives (faces, lines, points), numbered in a fixed order that per-primitive data (surfaces,
 * colours, texture coordinates) follows.
 * <p>
 * Primitive kinds are bits of a mask: 1 faces, 2 lines, 4 points (7 all).
 */
public interface IGeom extends Serializable {
	/** @return the number of primitives of the kinds in the mask {@code types} */
	int getNumPrims(int types);

	/** Grows {@code box} to hold this shape. @return {@code box} */
	AABox getBoundingBox(AABox box);

	/**
	 * @return this shape mapped by the affine matrix {@code m}, with the same primitives in the same
	 *         order (a mirror keeps faces facing outward)
	 */
	IGeom transform(Matrix4d m);
}
