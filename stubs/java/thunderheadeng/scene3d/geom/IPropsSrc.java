package thunderheadeng.scene3d.geom;

import java.io.Serializable;

/**
 * Replacement of the renderer's source of per-primitive properties, written from its callers: the
 * properties of each primitive of a geometry, by primitive index, read one run of equal properties
 * at a time. Kept by imported geometry, so it is saved in model files.
 */
public interface IPropsSrc extends Serializable {
	/** @return the properties of primitive {@code prim} */
	IPrimProps get(int prim);

	/**
	 * @return how many primitives from {@code offset} on share the properties of primitive
	 *         {@code offset}: at least 1, at most {@code max}
	 */
	int getUniformCount(int offset, int max);
}
