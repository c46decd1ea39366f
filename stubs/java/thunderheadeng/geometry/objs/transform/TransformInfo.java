package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;

/**
 * Replacement of the maker's transform description, written from its callers: an affine transform
 * held as a 4x4 matrix that maps column points {@code (x, y, z, 1)}. Immutable.
 */
public final class TransformInfo implements ITransform {
	private final Matrix4d d_matrix;

	TransformInfo(Matrix4d matrix) {
		d_matrix = new Matrix4d(matrix);
	}

	/** @return a copy of the matrix */
	public Matrix4d getMatrix() {
		return new Matrix4d(d_matrix);
	}

	/** @return whether the transform leaves every point where it is */
	public boolean isIdentity() {
		Matrix4d id = new Matrix4d();
		id.setIdentity();
		return d_matrix.equals(id);
	}

	@Override
	public ITransform concatenate(ITransform other) {
		Matrix4d m = new Matrix4d(d_matrix);
		m.mul(other.getInfo().d_matrix);
		return new TransformInfo(m);
	}

	@Override
	public TransformInfo getInfo() {
		return this;
	}

	@Override
	public String toString() {
		return "TransformInfo[\n" + d_matrix + "]";
	}
}
