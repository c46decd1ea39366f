package thunderheadeng.scene3d.geom;

import java.util.Objects;

/**
 * Replacement of the renderer's flattened properties, written from their callers: one entry of
 * properties per primitive, in primitive order.
 */
public final class FlattenedProps implements IPropsSrc {
	private static final long serialVersionUID = 1L;

	private final IPrimProps[] d_props;

	/** @param props the properties of each primitive; kept, not copied */
	public FlattenedProps(IPrimProps[] props) {
		d_props = props;
	}

	@Override
	public IPrimProps get(int prim) {
		return d_props[prim];
	}

	@Override
	public int getUniformCount(int offset, int max) {
		int count = 1;
		while (count < max && offset + count < d_props.length
				&& Objects.equals(d_props[offset + count], d_props[offset])) {
			count++;
		}
		return count;
	}
}
