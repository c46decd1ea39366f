package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.AABox;

/** Replacement of the maker's empty geometry, written from its callers: no primitives at all. */
public final class EmptyGeom implements IGeom {
	private static final long serialVersionUID = 1L;

	/** The one empty geometry. */
	public static final EmptyGeom INSTANCE = new EmptyGeom();

	private EmptyGeom() {
	}

	@Override
	public int getNumPrims(int types) {
		return 0;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return box;
	}

	@Override
	public IGeom transform(Matrix4d m) {
		return this;
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
