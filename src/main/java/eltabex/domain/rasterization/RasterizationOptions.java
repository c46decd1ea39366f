package eltabex.domain.rasterization;

import java.io.Serializable;

/** How objects are converted to blocks that follow the cells of the model's meshes. */
public class RasterizationOptions implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** Identical objects (same kind, state and face properties) are converted together into one. */
	public boolean mergeIdentical;

	/**
	 * The blocks of an object stay together as one object of its kind; otherwise each block becomes
	 * an object of its own, gathered in a group.
	 */
	public boolean geomGroups = true;

	@Override
	public RasterizationOptions clone() {
		try {
			// A shallow copy is enough, since the fields are primitives. The exception cannot
			// occur, because the class is Cloneable.
			return (RasterizationOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
