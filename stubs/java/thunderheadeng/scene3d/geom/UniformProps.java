package thunderheadeng.scene3d.geom;

/**
 * Replacement of the renderer's uniform properties, written from their callers: the same
 * properties for every primitive.
 */
public final class UniformProps implements IPropsSrc {
	private static final long serialVersionUID = 1L;

	private final IPrimProps d_props;

	public UniformProps(IPrimProps props) {
		d_props = props;
	}

	@Override
	public IPrimProps get(int prim) {
		return d_props;
	}

	@Override
	public int getUniformCount(int offset, int max) {
		return max;
	}
}
