package thunderheadeng.geometry.objs.transform;

/**
 * Replacement of the maker's geometric transform, written from its callers: an affine map of 3D
 * space that can be chained with others.
 */
public interface ITransform {
	/**
	 * @return the transform that applies {@code other} first and then this transform (this matrix
	 *         times the other's)
	 */
	ITransform concatenate(ITransform other);

	/** @return the matrix form of this transform, as handed to geometry */
	TransformInfo getInfo();
}
